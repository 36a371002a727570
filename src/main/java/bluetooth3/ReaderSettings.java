/*
 * Reader options with defaults: semicolon delimiter, CR+LF line ending, prefix, suffix and echo
 * off, sending on.
 */
package bluetooth3;

class ReaderSettings {
    Delimiter delimiter;
    LineTerminator lineEnding;
    boolean prefixEnabled;
    boolean suffixEnabled;
    boolean echoEnabled;
    boolean sendEnabled;

    ReaderSettings() {
        delimiter = Delimiter.SEMICOLON;
        lineEnding = LineTerminator.CRnLF;
        prefixEnabled = false;
        suffixEnabled = false;
        echoEnabled = false;
        sendEnabled = true;
    }
}
