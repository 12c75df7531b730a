/**
 * Detects at class load whether the code runs on a Samsung device, by the presence of a vendor
 * class, or a Sony Ericsson device, by any of four vendor system properties. It also classifies
 * the heap by comparing Runtime.totalMemory() with two fixed limits; a total between them leaves
 * both lowMemory and highMemory false. AssetLoader later forces lowMemory on when loading fails.
 */
public final class DeviceProfile {

    public static boolean isSamsung;
    public static boolean isSonyEricsson;
    protected static int imageMemoryBudget;
    private static int lowMemoryLimit;
    private static int highMemoryLimit;
    protected static boolean lowMemory;
    protected static boolean highMemory;

    static {
        try {
            Class.forName("com.samsung.util.LCDLight");
            isSamsung = true;
        } catch (ClassNotFoundException e) {
            isSamsung = false;
        }

        if (System.getProperty("com.sonyericsson.imei") != null) {
            isSonyEricsson = true;
        } else if (System.getProperty("com.sonyericsson.sim.subscribernumber") != null) {
            isSonyEricsson = true;
        } else if (System.getProperty("com.sonyericsson.jackknifeopen") != null) {
            isSonyEricsson = true;
        } else if (System.getProperty("com.sonyericsson.java.platform") != null) {
            isSonyEricsson = true;
        }

        imageMemoryBudget = 153336;
        lowMemoryLimit = 921600;
        highMemoryLimit = 1355776;
        
        lowMemory = Runtime.getRuntime().totalMemory() <= lowMemoryLimit;
        highMemory = Runtime.getRuntime().totalMemory() >= highMemoryLimit;
    }
}
