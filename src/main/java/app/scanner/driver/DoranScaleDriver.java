package app.scanner.driver;

import android.os.Bundle;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bluetooth2.BarcodeType;
import bluetooth2.BluetoothDeviceInstance;

/**
 * Driver for serial/bluetooth scales from Doran Scales. By default this works for the 7000XL scales.
 */
public class DoranScaleDriver extends ScannerDriver
{

    public DoranScaleDriver()
    {
        this(null, null);
    }

    public DoranScaleDriver(String address, BluetoothDeviceInstance listener)
    {
        super(address, listener);
    }

    /**
     * Parses the string to determine the weight.
     * 
     * @param rawData
     */
    private String parseWeight(String rawData)
    {
        String weight = rawData;

        // Determine what the weight is, given what we have
        Pattern poundsOunces = Pattern.compile("([-\\d\\.]+) lb\\s*([-\\d\\.]+) oz");
        // An optional minus, then digits and dots, whitespace and a unit; text after the unit is
        // ignored. "- 12.5 lb G" gives "-12.5".
        Pattern normal       = Pattern.compile("(-{1}\\s*)?([\\d\\.]*)\\s+(kg|lb|oz|g)(.*)");

        Matcher pomatch = poundsOunces.matcher(rawData.trim());
        Matcher nmMatch = normal.matcher(rawData.trim());

        if (pomatch.matches()) {
            // The ounces are added as sixteenths of a pound, so "3 lb 4 oz" gives "3.25".
            try {
                float pounds = Float.parseFloat(pomatch.group(1));
                float ounces = Float.parseFloat(pomatch.group(2)) / 16;
                weight = String.valueOf(pomatch.group(1).startsWith("-") ? pounds - ounces : pounds + ounces);
            } catch (NumberFormatException e) {
                weight = "ERR";
            }
        } else if (nmMatch.matches()) {
            weight = ((null != nmMatch.group(1)) && nmMatch.group(1).trim().equals("-")) ? "-" + nmMatch.group(2)
                                                                                         : nmMatch.group(2);
        } else {
            Log.w("NECS-BT", "Data returned by scale did not pass parser: [" + rawData + "]");
            // Unparsable input is still broadcast, with weight "ERR".
            weight = "ERR";
        }

        return (weight);
    }

    /**
     * Handles incoming data from the scale.
     * 
     * @param data
     */
    @Override
    public void handleData(String data)
    {
        Bundle dataBundle = new Bundle();
        
        // Weights are tricky; there's a few varieties.
        String weight = this.parseWeight(data);
        // Only the number goes into the bundle; the unit is not passed on.
        dataBundle.putString("data", weight);
        
        this.sendResult(weight, dataBundle);
    }

    @Override
    public void configure()
    {
        super.setManufacturer("Doran");
        super.setModel("7000XL");
        super.setId("doran7000xl");
        super.setDeviceType(BarcodeType.SCALE);
    }
}
