/*
 * Turns a mailto URI into an ACTION_SEND intent carrying the parsed recipient, body, subject and
 * cc, then starts it. A scheme other than mailto returns false and starts nothing, so callers can
 * try other handlers.
 */
package de.alrelix.uris;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;

public final class Emails {
    private Emails() {}

    public static boolean send(Context context, Uri uri) {
        if (!"mailto".equals(uri.getScheme())) {
            return false;
        }
        
        MailTo mailTo = MailTo.parse(uri.toString());
        
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {mailTo.getTo()});
        mailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        mailIntent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
        // The message/rfc822 type limits the chooser to apps that handle email.
        mailIntent.setType("message/rfc822");
        context.startActivity(mailIntent);
        
        return true;
    }
}
