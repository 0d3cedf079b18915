// Stand-in for outside code that no registry serves (MyApplication calls it first): it does nothing.
package com.savegame;

import android.content.Context;

public class SavesRestoringPortable {

    public static void DoSmth(Context context) {
    }
}
