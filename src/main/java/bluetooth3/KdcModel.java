/*
 * Catalogs device models as a fixed capability table: each constant has a one-character code, a
 * display name and fourteen boolean feature flags. The constructor copies its arguments into
 * package-private fields, and accessors return the name, the code and four of the flags; the other
 * flags have no accessor and are reachable only as fields inside the package. The enum holds only
 * constant data.
 */
package bluetooth3;

enum KdcModel {
    /**
     * Arguments follow the constructor order, not the field list: code, display name, then screen,
     * keypad, smart card, printer, magstripe, LCD, USB, battery, NFC, beeper, GPS, Bluetooth,
     * serial, Ethernet. So this row has beeper and GPS true and every other flag false.
     */
    KDC100("2", "KDC100", false, false, false, false, false, false, false, false, false, true, true, false, false, false),
    KDC200("3", "KDC200", false, false, false, false, false, false, false, false, false, true, true, false, false, false),
    KDC250("7", "KDC250", false, false, true, false, false, false, false, false, false, true, true, false, false, false),
    KDC300("5", "KDC300", true, false, false, false, false, false, false, false, false, true, true, false, false, false),
    KDC410("8", "KDC410", false, false, false, false, false, false, false, false, false, false, true, false, false, false),
    KDC420("9", "KDC420", true, false, false, false, false, false, false, false, false, false, true, false, false, false),
    KDC415("A", "KDC415", false, true, false, false, false, false, false, false, false, false, true, false, false, false),
    KDC425("B", "KDC425", true, true, false, false, false, false, false, false, false, false, true, false, false, false),
    KDC430("C", "KDC430", false, true, false, false, false, false, false, false, false, false, false, false, false, false),
    KDC350L("E", "KDC350L", false, false, true, true, false, false, false, true, true, true, true, false, false, false),
    KDC350C("F", "KDC350C", true, false, true, true, false, false, false, true, true, true, true, false, false, false),
    KDC450("G", "KDC450", true, false, false, true, false, false, false, false, false, false, true, false, false, false),
    KDC350L2("J", "KDC350L2", false, false, true, true, false, false, false, true, true, true, true, false, false, false),
    KDC350C2("K", "KDC350C2", true, false, true, true, false, false, false, true, true, true, true, false, false, false),
    KDC415R2("L", "KDC415R2", false, true, false, true, false, false, false, false, false, false, true, false, false, false),
    KDC425R2("M", "KDC425R2", true, true, false, true, false, false, false, false, false, false, true, false, false, false),
    KDC411("N", "KDC411", false, false, false, false, false, false, false, false, false, false, true, false, false, false),
    KDC421("O", "KDC421", true, false, false, false, false, false, false, false, false, false, true, false, false, false),
    KDC350C2KT("P", "KDC350C2KT", true, false, false, false, false, false, false, false, true, true, true, false, false, false),
    KDC20("Q", "KDC20", false, false, false, false, false, false, false, false, false, true, true, false, false, false),
    KDC20i("R", "KDC20i", false, false, false, false, false, false, false, false, false, true, true, false, false, false),
    KDC30("S", "KDC30", true, false, false, false, false, false, false, false, false, true, true, false, false, false),
    KDC30i("T", "KDC30i", true, false, false, false, false, false, false, false, false, true, true, false, false, false),
    KBMXP67("U", "KBMXP67", false, false, false, false, false, false, false, false, false, false, true, false, false, false),
    KDC450UHF("V", "KDC450UHF", true, false, false, false, true, false, false, false, false, false, true, false, false, false),
    KDC350C2CDMA("W", "KDC350C2CDMA", true, false, false, true, false, true, false, false, true, true, true, false, false, false),
    KDC350C2WiFi("X", "KDC350C2WiFi", true, false, false, true, false, false, true, true, true, true, true, false, false, false),
    KDC350L2CDMA("Y", "KDC350L2CDMA", false, false, false, true, false, true, false, false, true, true, true, false, false, false),
    KDC350L2WiFi("Z", "KDC350L2WiFi", false, false, false, true, false, false, true, true, true, true, true, false, false, false),
    /**
     * Only KDC500, KDC500L and KDC500C set the Bluetooth flag; KDC500 also has keypad, printer and
     * NFC but no GPS.
     */
    KDC500("a", "KDC500", false, true, false, true, false, false, false, false, true, false, false, true, false, false),
    KDC500L("b", "KDC500L", false, true, false, true, false, false, false, false, true, false, true, true, false, false),
    KDC500C("c", "KDC500C", true, true, false, true, false, false, false, false, true, false, true, true, false, false),
    KDC20D("d", "KDC20D", false, false, false, false, false, false, false, false, false, true, true, false, false, false),
    KDC350D2("e", "KDC350D2", false, false, true, true, false, false, false, false, true, true, true, false, false, false),
    /**
     * The display name contains a slash, so getDisplayName() differs from name() here and for
     * KDC270LD; only this row and KDC470C set the serial and Ethernet flags.
     */
    KDC470LD("f", "KDC470L/D", false, false, false, true, true, false, false, false, false, false, true, false, true, true),
    KDC470C("g", "KDC470C", true, false, false, true, true, false, false, false, false, false, true, false, true, true),
    KDC270LD("h", "KDC270L/D", false, false, false, false, false, false, false, false, true, true, true, false, false, false),
    KDC270C("i", "KDC270C", true, false, false, false, false, false, false, false, true, true, true, false, false, false),
    /**
     * Every flag is false here, so each capability check on UNKNOWN returns false.
     */
    UNKNOWN("", "Unknown", false, false, false, false, false, false, false, false, false, false, false, false, false, false),

    ;


    /**
     * Fields are declared in a different order from the constructor parameters, with hasSmartCard
     * first; match by name, not position, when editing.
     */
    boolean hasSmartCard;
    boolean hasScreen;
    boolean hasKeypad;
    boolean hasPrinter;
    boolean hasMagstripe;
    boolean hasLcd;
    boolean hasUsb;
    boolean hasBattery;
    boolean hasNfc;
    boolean hasBeeper;
    boolean hasGps;
    boolean hasBluetooth;
    boolean hasSerial;
    boolean hasEthernet;
    /**
     * Codes are distinct per constant and case matters: "a" is KDC500 while "A" is KDC415, so any
     * comparison must be case-sensitive.
     */
    String code;
    String displayName;

    /**
     * Assigns each flag by name, so the parameter order alone fixes what each boolean in a
     * constant row means.
     */
    KdcModel(String code, String displayName, boolean hasScreen, boolean hasKeypad, boolean hasSmartCard, boolean hasPrinter,
             boolean hasMagstripe, boolean hasLcd, boolean hasUsb, boolean hasBattery, boolean hasNfc,
             boolean hasBeeper, boolean hasGps, boolean hasBluetooth, boolean hasSerial, boolean hasEthernet) {
        this.code = code;
        this.displayName = displayName;
        this.hasScreen = hasScreen;
        this.hasKeypad = hasKeypad;
        this.hasSmartCard = hasSmartCard;
        this.hasPrinter = hasPrinter;
        this.hasMagstripe = hasMagstripe;
        this.hasLcd = hasLcd;
        this.hasUsb = hasUsb;
        this.hasBattery = hasBattery;
        this.hasNfc = hasNfc;
        this.hasBeeper = hasBeeper;
        this.hasGps = hasGps;
        this.hasBluetooth = hasBluetooth;
        this.hasSerial = hasSerial;
        this.hasEthernet = hasEthernet;
    }

    /**
     * Only these six values have accessors.
     */
    String getDisplayName() { return displayName; }
    String getCode() { return code; }
    boolean hasScreen() { return hasScreen; }
    boolean hasKeypad() { return hasKeypad; }
    boolean hasPrinter() { return hasPrinter; }
    boolean hasBluetooth() { return hasBluetooth; }
}
