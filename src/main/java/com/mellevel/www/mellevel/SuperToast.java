/*
 * Shows a message as a long Android toast. The sign-up form uses it for errors and results.
 */
package com.mellevel.www.mellevel;

import android.content.Context;
import android.widget.Toast;

public class SuperToast {

    // Montre le texte à l'utilisateur
    public static void SuperToastSB(Context context, String texte) {
        Toast.makeText(context, texte, Toast.LENGTH_LONG).show();
    }
}
