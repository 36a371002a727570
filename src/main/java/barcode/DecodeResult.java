/*
 * Holds the outcome of decoding one barcode: a modifier character, a replacement character, the
 * symbology, the decoded text and the raw data. The defaults are '?' for both characters, the NULL
 * symbology and empty strings, so a result that was never filled in still prints.
 */
package barcode;

public class DecodeResult {

    private Character modifier = '?';
    private Character replacement = '?';
    private SymbologyMapper.Symbology symbology = SymbologyMapper.Symbology.NULL;
    private String decodedText = "";

    @SuppressWarnings("unused")
    private String rawData = "";

    public Character getModifier() {
        return modifier;
    }

    public Character getReplacement() {
        return replacement;
    }

    public SymbologyMapper.Symbology getSymbology() {
        return symbology;
    }

    public String getDecodedText() {
        return decodedText;
    }

    //setters
    public void setModifier(Character modifier) {
        this.modifier = modifier;
    }
    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
    public void setReplacement(Character replacement) {
        this.replacement = replacement;
    }
    public void setSymbology(SymbologyMapper.Symbology symbology) {
        this.symbology = symbology;
    }
    public void setDecodedText(String decodedText) {
        this.decodedText = decodedText;
    }

    /**
     * Builds "description [modifier] -> 'text'". For example, CODE128 with modifier '0' and text
     * ABC gives "Code 128 [0] -> 'ABC'". The replacement and the raw data are left out. If
     * setSymbology(null) was called, the getDescription call throws NullPointerException.
     */
    public String toString() {
        StringBuilder rStr = new StringBuilder();

        rStr.append(getSymbology().getDescription());
        rStr.append(" [");
        rStr.append(getModifier());
        rStr.append("] ");
        rStr.append("-> ");
        rStr.append("'");
        rStr.append(getDecodedText());
        rStr.append("'");

        return rStr.toString();
    }
}
