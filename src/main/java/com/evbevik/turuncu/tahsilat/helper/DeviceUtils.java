/*
 * Gathers small helpers that the app's screens call directly: loading five typefaces from assets
 * in a fixed order, Base64 text round trips through UTF-8, an email pattern check, service and
 * network checks, a reversible scramble that adds three random characters to a string, a delimited
 * device description string, and sizing a ListView to the height of all its rows. applyToolbarFont
 * reads the font list held by SessionStore and expects the bold face at index 2, the position
 * loadFonts gives it. Most helpers are static, but buildDeviceInfo, getDeviceModel and
 * getBluetoothName need an instance.
 */
package com.evbevik.turuncu.tahsilat.helper;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtils {

    /**
     * Callers index the returned list by position: 0 regular, 1 black, 2 bold, 3 semibold, 4
     * light. Adding or reordering fonts shifts those indexes, including the index 2 that
     * applyToolbarFont reads.
     */
    public static ArrayList<Typeface> loadFonts(Context appCtx) {
        ArrayList<Typeface> tfList = new ArrayList<Typeface>();
        Typeface tf1 = Typeface.createFromAsset(appCtx.getAssets(), "Fonts/regular.ttf");
        Typeface tf2 = Typeface.createFromAsset(appCtx.getAssets(), "Fonts/black.ttf");
        Typeface tf3 = Typeface.createFromAsset(appCtx.getAssets(), "Fonts/bold.ttf");
        Typeface tf4 = Typeface.createFromAsset(appCtx.getAssets(), "Fonts/semibold.ttf");
        Typeface tf5 = Typeface.createFromAsset(appCtx.getAssets(), "Fonts/light.ttf");
        tfList.add(tf1);
        tfList.add(tf2);
        tfList.add(tf3);
        tfList.add(tf4);
        tfList.add(tf5);

        return tfList;
    }

    public static String decodeBase64(String val) {
        String finalValue;
        // Base64.DEFAULT decoding skips the line breaks that encodeBase64 inserts, so the two
        // methods round-trip text. The trim afterwards means leading or trailing whitespace in the
        // original text is lost.
        byte[] data = Base64.decode(val, Base64.DEFAULT);
        try {
            finalValue=new String(data, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            finalValue = null;
        }
        return finalValue.trim();
    }

    /**
     * Upper-cases the first letter of each word and leaves every other character as it is. A word
     * starts at the beginning or after whitespace, and non-letters before its first letter keep
     * the flag set, so "9x pro" becomes "9X Pro". Null or empty input is returned unchanged.
     */
    private static String capitalizeWords(String s){
        if(TextUtils.isEmpty(s)) return s;
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        String phrase = "";
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }
        return phrase;
    }



    /**
     * getDeclaredField looks only at the runtime class, so for a Toolbar subclass the lookup fails
     * with NoSuchFieldException and the method returns with the font unchanged, as it does on
     * IllegalAccessException.
     */
    public static void applyToolbarFont(Toolbar myToolbar) {
        try {
            // The title view is private in Toolbar, so it is read by reflection
            Field f = myToolbar.getClass().getDeclaredField("mTitleTextView");
            f.setAccessible(true);
            TextView titleTextView = (TextView) f.get(myToolbar);
            // The size check guards get(2), so the toolbar keeps its default face until at least
            // three fonts are stored.
            if (SessionStore.getInstance().getFontList().size() > 2) {
                titleTextView.setTypeface(SessionStore.getInstance().getFontList().get(2));
            }
        } catch (NoSuchFieldException e) {

        } catch (IllegalAccessException e) {

        }
    }

    public static boolean isValidEmail(String email)
    {
        String emailRegx = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
        Pattern pattern = Pattern.compile(emailRegx);
        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list rather than a capped number, and services are
        // matched by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active network must exist, be available and be connected; a null active network
        // short-circuits to false before the later calls.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }



    // Inserts random characters at positions 0, 8 and 14
    public static String insertRandomChars(String plain){
        // plain needs at least 12 characters or substring throws. For "ABCDEFGHIJKLMN" with random
        // picks Q, R and S, the result is "QABCDEFGRHIJKLSMN".
        Random r = new Random();
        final String alpha = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        char firstChar = alpha.charAt(r.nextInt(alpha.length()));
        char secondChar = alpha.charAt(r.nextInt(alpha.length()));
        char thirdChar = alpha.charAt(r.nextInt(alpha.length()));

        String finalText =  firstChar + plain.substring (0, 7) + secondChar + plain.substring(7,12) + thirdChar + plain.substring(12);
        // The inserted characters are alphanumeric, so trim can only strip whitespace at the end
        // of plain's tail, and removeInsertedChars cannot restore it.
        finalText=finalText.trim();
        return finalText;
    }

    // Removes the characters added by insertRandomChars
    public static String removeInsertedChars(String cipher){
        // Keeps indexes 1 to 7, 9 to 13 and 15 onward, so "QABCDEFGRHIJKLSMN" gives back
        // "ABCDEFGHIJKLMN"; cipher needs at least 15 characters or substring throws.
        String finalText = cipher.substring (1, 8) + cipher.substring(9,14) + cipher.substring(15);
        finalText=finalText.trim();
        return finalText;
    }

    /**
     * Returns "Android|<ANDROID_ID>|" followed by five comma-separated "key = value" pairs in the
     * order name, model, version, SSID, BSSID. SSID and BSSID keep the WifiBaglantisiYok
     * placeholder when no connected network is found.
     */
    public String buildDeviceInfo(Context appCtx) {
        String currentSSID = "WifiBaglantisiYok";
        String currentBSSID = "WifiBaglantisiYok";
        String finalInfo = "";
        String deviceModel = "";
        String deviceName = "";
        String androidVersion = "";
        String androidSerial = "";

        ArrayList<String> netInfoList = new ArrayList<String>();

        final WifiManager wm = (WifiManager) appCtx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();

        try{

            // Any exception in this lookup, for example from a null list, is caught and leaves
            // currentSSID at its placeholder.
            List<WifiConfiguration> wifiConfig = wm.getConfiguredNetworks();

            for (int i = 0; i < wifiConfig.size(); i++){

                WifiConfiguration wifi = wifiConfig.get(i);
                // The saved configuration whose networkId equals the connected network's id
                // supplies the SSID; if none matches, the placeholder stays.
                if (wifi.networkId == wifiInfo.getNetworkId()){

                    currentSSID = wifi.SSID;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if(!(wifiInfo.getBSSID() == null)){
            currentBSSID = wifiInfo.getBSSID();

            // Removes every character other than letters, digits, whitespace and '+', including
            // the double quotes that saved SSIDs carry, so "\"Office-5G\"" becomes "Office5G".
            // This only runs when a BSSID is present.
            currentSSID=currentSSID.replaceAll("[^a-zA-Z0-9\\s+]", "");

        }

        deviceModel=getDeviceModel();
        deviceName = getBluetoothName();
        androidVersion = Build.VERSION.RELEASE;
        androidSerial =  Settings.Secure.getString(appCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
        netInfoList.add("CihazAdi = "+ deviceName);
        netInfoList.add("CihazModel = " + deviceModel );
        netInfoList.add("CihazVersion = " + androidVersion);
        netInfoList.add("CihazWifiSSID = " + currentSSID);
        netInfoList.add("CihazWifiBSSID = " + currentBSSID);

        finalInfo += "Android|"+androidSerial+"|";
        finalInfo +=  netInfoList.get(0)+",";
        finalInfo +=  netInfoList.get(1)+",";
        finalInfo +=  netInfoList.get(2)+",";
        finalInfo +=  netInfoList.get(3)+",";
        finalInfo +=  netInfoList.get(4);

        return finalInfo;
    }

    /**
     * startsWith is case-sensitive. Manufacturer "maker" with model "maker x1" gives "Maker X1";
     * with model "X1" the capitalized manufacturer is prefixed to give "Maker X1", and in that
     * branch the model is left as is.
     */
    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        }
        return capitalizeWords(manufacturer) + " " + model;
    }

    /**
     * Returns an empty string when the device has no Bluetooth adapter.
     */
    public String getBluetoothName(){
        String bluetoothName = "";
        if(BluetoothAdapter.getDefaultAdapter() != null)
        {
            bluetoothName = BluetoothAdapter.getDefaultAdapter().getName();
        }
        return bluetoothName;
    }

    /**
     * Measures each row at most as wide as the list and with unbounded height, then sets the
     * list's height to the sum plus one divider between each pair of rows. Three 40px rows with
     * 2px dividers give 120 + 2 × 2 = 124px. The list's own adapter is measured, and a list
     * without one is left untouched.
     */
    public static void fixListViewHeight(ListView listView, BaseAdapter listAdapter, int adjustHeight) {
        int totalHeight = 0;
        ListAdapter adapter = listView.getAdapter();
        if(adapter == null) return;

        // getWidth is 0 before the list has been laid out, which would measure every row at zero
        // width.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        totalHeight = (totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1)));

        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static String encodeBase64(String message){
        byte[] data = new byte[0];
        try {
            data = message.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Base64.DEFAULT inserts a line break every 76 characters and ends the output with one;
        // trim removes only that last break, so long messages keep inner breaks, which
        // decodeBase64 skips. "hi" encodes to "aGk=".
        String base64 = Base64.encodeToString(data, Base64.DEFAULT);
        return base64.trim();
    }

}
