// Stand-in for outside code that no registry serves: tells the device's language.
package locale.language.manager;

import java.util.Locale;

public class LanguageManager {

    private static final LanguageManager INSTANCE = new LanguageManager();

    public static LanguageManager getInstance() {
        return INSTANCE;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
