/*
 * Wraps one Required success flag, kept boxed so getSuccess returns null until setSuccess is
 * called.
 */
package de.alrelix.data.push;

import de.alrelix.network.validation.Required;

public class RegisterResponse {

    @Required
    private Boolean success;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
