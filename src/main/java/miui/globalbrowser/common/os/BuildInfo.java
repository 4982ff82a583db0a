/*
 * Exposes device and build flags as static booleans that are filled when the class loads. A few
 * are final and come from matching fixed codenames against Build.DEVICE or Build.PRODUCT. The rest
 * start false, and the static block copies them one field at a time from the static fields of
 * miui.os.Build when that class can be loaded. Each copy has its own try, so a missing or
 * unreadable field leaves only that flag at false. The flags are public and not final, so other
 * code may still overwrite them after loading.
 */
package miui.globalbrowser.common.os;

import android.os.Build;

import miui.globalbrowser.common.reflect.JavaReflect;

public class BuildInfo {

    /**
     * Starts true and is not read from miui.os.Build.
     */
    public static boolean IS_INTERNATIONAL_BUILD = true;

    /**
     * Calling equals on the literal means a null Build.DEVICE yields false instead of throwing.
     */
    public static final boolean IS_H3Y = "hermes".equals(Build.DEVICE);
    public static final boolean IS_A3 = "latte".equals(Build.DEVICE);
    /**
     * Matches on either the device or the product name.
     */
    public static final boolean IS_C9 = "cappu".equals(Build.DEVICE) || "cappu"
            .equals(Build.PRODUCT);
    public static final boolean IS_MI3TD = "pisces".equals(Build.DEVICE);
    /**
     * Must stay below IS_A3 and IS_MI3TD. Static initializers run in textual order, so if declared
     * above them it would read both as false.
     */
    public static final boolean IS_NVIDIA = IS_A3 || IS_MI3TD;

    public static boolean IS_CM_CUSTOMIZATION = false;

    public static boolean IS_CU_CUSTOMIZATION = false;

    public static boolean IS_CU_CUSTOMIZATION_TEST = false;

    public static boolean IS_MITHREE = false;

    public static boolean IS_MIFOUR = false;

    public static boolean IS_MIFIVE = false;

    public static boolean IS_HONGMI_THREE = false;

    public static boolean IS_HONGMI_TWO_S = false;

    public static boolean IS_HONGMI_TWO_S_TDDLTE_LC = false;

    public static boolean IS_HONGMI_THREE_LTE = false;

    public static boolean IS_HONGMI = false;

    public static boolean IS_XIAOMI = false;

    public static boolean IS_HONGMI_TWO_X = false;

    public static boolean IS_HONGMI_TWOX_LC = false;

    public static boolean IS_HONGMI_THREEX = false;

    public static boolean IS_MININE = false;

    public static boolean IS_ALPHA_BUILD = false;

    public static boolean IS_DEVELOPMENT_VERSION = false;

    public static boolean IS_STABLE_VERSION = false;

    /**
     * The static block must stay below these declarations. Their = false initializers run in
     * textual order and would otherwise overwrite the copied values.
     */
    public static boolean IS_LOW_MEMORY_DEVICE = false;

    // Copy the flags from miui.os.Build when that class is available
    static {
        Class buildClass = null;
        try {
            // If the class cannot be loaded, the exception is dropped, buildClass stays null and
            // every copied flag keeps its default.
            buildClass = JavaReflect.forName("miui.os.Build");
        } catch (Exception ignored) {}

        if (buildClass != null) {
            try {
                // getBoolean with a null receiver reads the static field. Any lookup or read
                // failure is swallowed, leaving this flag at false.
                IS_CM_CUSTOMIZATION = JavaReflect.ofDeclaredField(buildClass, "IS_CM_CUSTOMIZATION").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_CU_CUSTOMIZATION = JavaReflect.ofDeclaredField(buildClass, "IS_CU_CUSTOMIZATION").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_CU_CUSTOMIZATION_TEST = JavaReflect.ofDeclaredField(buildClass, "IS_CU_CUSTOMIZATION_TEST").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_MITHREE = JavaReflect.ofDeclaredField(buildClass, "IS_MITHREE").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_MIFOUR = JavaReflect.ofDeclaredField(buildClass, "IS_MIFOUR").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_MIFIVE = JavaReflect.ofDeclaredField(buildClass, "IS_MIFIVE").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_HONGMI_THREE = JavaReflect.ofDeclaredField(buildClass, "IS_HONGMI_THREE").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_HONGMI_TWO_S = JavaReflect.ofDeclaredField(buildClass, "IS_HONGMI_TWO_S").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_HONGMI_TWO_S_TDDLTE_LC = JavaReflect.ofDeclaredField(buildClass, "IS_HONGMI_TWO_S_TDDLTE_LC").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_HONGMI_THREE_LTE = JavaReflect.ofDeclaredField(buildClass, "IS_HONGMI_THREE_LTE").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_HONGMI = JavaReflect.ofDeclaredField(buildClass, "IS_HONGMI").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_XIAOMI = JavaReflect.ofDeclaredField(buildClass, "IS_XIAOMI").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_HONGMI_TWO_X = JavaReflect.ofDeclaredField(buildClass, "IS_HONGMI_TWO_X").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_HONGMI_TWOX_LC = JavaReflect.ofDeclaredField(buildClass, "IS_HONGMI_TWOX_LC").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_HONGMI_THREEX = JavaReflect.ofDeclaredField(buildClass, "IS_HONGMI_THREEX").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_MININE = JavaReflect.ofDeclaredField(buildClass, "IS_MININE").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_ALPHA_BUILD = JavaReflect.ofDeclaredField(buildClass, "IS_ALPHA_BUILD").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_DEVELOPMENT_VERSION = JavaReflect.ofDeclaredField(buildClass, "IS_DEVELOPMENT_VERSION").getBoolean(null);
            } catch (Exception ignored) {}
            try {
                IS_STABLE_VERSION = JavaReflect.ofDeclaredField(buildClass, "IS_STABLE_VERSION").getBoolean(null);
            } catch (Exception ignored) {}

            // Runs after IS_HONGMI_TWO_X is copied, so it takes the read value. Without
            // miui.os.Build it stays false.
            IS_LOW_MEMORY_DEVICE = IS_HONGMI_TWO_X;
        }
    }
}
