/*
 * Holds static device and build flags, computed once when the class is initialized. Device flags
 * compare Build.DEVICE or Build.PRODUCT with fixed strings. The remaining flags are copied from
 * static boolean fields of miui.os.Build when that class can be loaded, and otherwise keep their
 * declared defaults. Each of those fields is read by its own reflective lookup. isAtLeastO
 * compares the running SDK level with the version constants.
 */
package calvovia.common.os;

import android.os.Build;

import java.lang.reflect.Field;

import calvovia.common.reflect.JavaReflect;

/**
 * Device and build flags; the MIUI flags are read by reflection from miui.os.Build.
 */
public class BuildInfo {
    //Android version codes
    /**
     * Version code of Lollipop on Android.
     */
    public static final int LOLLIPOP = 21;
    /**
     * Version code of Lollipop MR1 on Android.
     */
    public static final int LOLLIPOP_MR1 = 22;
    /**
     * API levels 23 to 26; isAtLeastO tests the running SDK_INT against O.
     */
    public static final int M = 23;
    public static final int N = 24;
    public static final int N_MR1 = 25;
    public static final int O = 26;

    /**
     * Fixed at class load by an exact, case-sensitive match; calling equals on the literal means a
     * null Build.DEVICE just gives false.
     */
    public static final boolean IS_H3Y = "hermes".equals(Build.DEVICE);
    public static final boolean IS_A3 = "latte".equals(Build.DEVICE);
    /**
     * True if either the device or the product name equals the string.
     */
    public static final boolean IS_C9 = "cappu".equals(Build.DEVICE) || "cappu".equals(Build.PRODUCT);
    public static final boolean IS_MI3TD = "pisces".equals(Build.DEVICE);
    public static final boolean IS_NVIDIA = IS_A3 || IS_MI3TD;

    /**
     * Starts as true, and the static block below never assigns it.
     */
    public static boolean IS_INTERNATIONAL_BUILD = true;

    /**
     * The static block overwrites these defaults only when the reflected class and matching field
     * can be read. Static initializers run in textual order, so these assignments must stay above
     * the block or they would undo its reads.
     */
    public static boolean IS_ALPHA_BUILD = false;
    public static boolean IS_DEVELOPMENT_VERSION = false;
    public static boolean IS_STABLE_VERSION = false;

    /**
     * No initializer, so these start as Java's default false until a reflective read sets them.
     */
    public static boolean IS_CM_CUSTOMIZATION;
    public static boolean IS_CU_CUSTOMIZATION;
    public static boolean IS_CU_CUSTOMIZATION_TEST;
    /**
     * Stays false unless the reflected class loads; in that case the block copies IS_HONGMI_TWO_X
     * into it.
     */
    public static boolean IS_LOW_MEMORY_DEVICE = false;

    // MIUI build flags read by reflection
    public static boolean IS_MITHREE;
    public static boolean IS_MIFOUR;
    public static boolean IS_MIFIVE;
    public static boolean IS_HONGMI_THREE;
    public static boolean IS_HONGMI_TWO_S;
    public static boolean IS_HONGMI_TWO_S_TDDLTE_LC;
    public static boolean IS_HONGMI_THREE_LTE;
    public static boolean IS_HONGMI;
    public static boolean IS_XIAOMI;
    public static boolean IS_HONGMI_TWO_X;
    public static boolean IS_HONGMI_TWOX_LC;
    public static boolean IS_HONGMI_THREEX;
    public static boolean IS_MININE;

    /**
     * Example: SDK_INT 25 gives false; 26 or higher gives true.
     */
    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= O;
    }

    static {
        // If the lookup throws, localClass stays null, every reflective read is skipped and all
        // flags keep their defaults.
        Class<?> localClass;
        try {
            localClass = JavaReflect.forName("miui.os.Build");
        } catch (Exception e) {
            localClass = null;
        }

        if (localClass != null) {
            // Each flag is read on its own; a missing one keeps its default
            try {
                // getBoolean(null) reads a static field. The empty catch leaves the flag unchanged
                // if the field is absent, not static, not boolean or not accessible.
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_CM_CUSTOMIZATION");
                IS_CM_CUSTOMIZATION = field.getBoolean(null);
            } catch (Exception e) {
            }
            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_CU_CUSTOMIZATION");
                IS_CU_CUSTOMIZATION = field.getBoolean(null);
            } catch (Exception e) {
            }
            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_CU_CUSTOMIZATION_TEST");
                IS_CU_CUSTOMIZATION_TEST = field.getBoolean(null);
            } catch (Exception e) {
            }
            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_MITHREE");
                IS_MITHREE = field.getBoolean(null);
            } catch (Exception e) {
            }
            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_MIFOUR");
                IS_MIFOUR = field.getBoolean(null);
            } catch (Exception e) {
            }
            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_MIFIVE");
                IS_MIFIVE = field.getBoolean(null);
            } catch (Exception e) {
            }
            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_HONGMI_THREE");
                IS_HONGMI_THREE = field.getBoolean(null);
            } catch (Exception e) {
            }
            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_HONGMI_TWO_S");
                IS_HONGMI_TWO_S = field.getBoolean(null);
            } catch (Exception e) {
            }
            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_HONGMI_TWO_S_TDDLTE_LC");
                IS_HONGMI_TWO_S_TDDLTE_LC = field.getBoolean(null);
            } catch (Exception e) {
            }
            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_HONGMI_THREE_LTE");
                IS_HONGMI_THREE_LTE = field.getBoolean(null);
            } catch (Exception e) {
            }
            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_HONGMI");
                IS_HONGMI = field.getBoolean(null);
            } catch (Exception e) {
            }
            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_XIAOMI");
                IS_XIAOMI = field.getBoolean(null);
            } catch (Exception e) {
            }
            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_HONGMI_TWO_X");
                IS_HONGMI_TWO_X = field.getBoolean(null);
            } catch (Exception e) {
            }
            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_HONGMI_TWOX_LC");
                IS_HONGMI_TWOX_LC = field.getBoolean(null);
            } catch (Exception e) {
            }
            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_HONGMI_THREEX");
                IS_HONGMI_THREEX = field.getBoolean(null);
            } catch (Exception e) {
            }
            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_MININE");
                IS_MININE = field.getBoolean(null);
            } catch (Exception e) {
            }

            // The three release flags are read independently, so more than one of them, or none,
            // may end up true.
            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_ALPHA_BUILD");
                IS_ALPHA_BUILD = field.getBoolean(null);
            } catch (Exception e) {
            }

            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_DEVELOPMENT_VERSION");
                IS_DEVELOPMENT_VERSION = field.getBoolean(null);
            } catch (Exception e) {
            }

            try {
                Field field = JavaReflect.ofDeclaredField(localClass, "IS_STABLE_VERSION");
                IS_STABLE_VERSION = field.getBoolean(null);
            } catch (Exception e) {
            }

            // Must follow the IS_HONGMI_TWO_X read above, or it would copy that flag's default
            // false.
            IS_LOW_MEMORY_DEVICE = IS_HONGMI_TWO_X;
        }
    }

}
