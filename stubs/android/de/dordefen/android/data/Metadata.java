// Stand-in for de.dordefen.android.data.Metadata (the voucher campaign SDK): only the Gender the
// app passes to VoucherActivity.
package de.dordefen.android.data;

import java.io.Serializable;

public class Metadata implements Serializable {

    public enum Gender {
        MALE, FEMALE
    }
}
