package com.mellevel.www.mellevel;

import android.net.Uri;

// One idea (its number in extra "1"): title, date, author and description
public class DetailActivityIdee extends DetailActivity {

    @Override
    String adresse(String numero) {
        return "https://www.outings.example/android/android_detailidee.php?codesecurite=YOUR_SECURITY_CODE&pseudo=" + Uri.encode(user.get("name"))
                + "&motdepasse=" + Uri.encode(user.get("motdepasse")) + "&ville=" + Uri.encode(user.get("zonechoisie")) + "&idee=" + Uri.encode(numero);
    }
}
