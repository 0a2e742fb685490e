// Stand-in for the on-device language filter: with no language model here, it accepts text whose letters are all Latin script.
package nlp.language.filter;

import java.util.ArrayList;

public class LanguageFilter {

    /** True when every letter of every text is written in Latin script. */
    public boolean isSupported(ArrayList<String> texts) {
        for (String text : texts) {
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                if (Character.isLetter(codePoint)
                        && Character.UnicodeScript.of(codePoint) != Character.UnicodeScript.LATIN) {
                    return false;
                }
                i += Character.charCount(codePoint);
            }
        }
        return true;
    }
}
