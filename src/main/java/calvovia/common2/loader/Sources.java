/*
 * Defines one-bit flags for the data sources a loader may use, plus the combined masks NATIVE and
 * ALL. Helpers test a config mask, name a single source and track per-source loading bits in a
 * separate int. Config masks are tested with isSupportSource, while isDb, isLocal, isAssets, isNet
 * and getSourceName only match a single flag exactly.
 */
package calvovia.common2.loader;

public class Sources {
    /**
     * 0x00000002
     */
    public static final int PARSER = 1 << 1;
    /**
     * 0x00000004
     */
    public static final int DB = 1 << 2;
    /**
     * 0x00000008
     */
    public static final int LOCAL = 1 << 3;
    /**
     * 0x00000010
     */
    public static final int ASSETS = 1 << 4;
    /**
     * 0x00000020
     */
    public static final int NET = 1 << 5;
    /**
     * 0x0000001c
     */
    public static final int NATIVE = DB | LOCAL | ASSETS;
    /**
     * 0x0000003e
     */
    public static final int ALL = PARSER | DB | LOCAL | ASSETS | NET;

    public static boolean isSupportSource(int dataSources, int source) {
        // True when any bit is shared: ALL & NET is 0x20, so true, while NATIVE & NET is 0, so
        // false.
        return (dataSources & source) != 0;
    }

    public static boolean isDb(int source) {
        // Uses exact equality, so a combined mask such as NATIVE returns false even though it
        // contains DB.
        return source == DB;
    }

    public static boolean isLocal(int source) {
        return source == LOCAL;
    }

    public static boolean isAssets(int source) {
        return source == ASSETS;
    }

    public static boolean isNet(int source) {
        return source == NET;
    }

    /**
     * Sets or clears the loading bit of a source; each source's loading bit
     * sits one position below its source flag.
     */
    public static int setLoading(int loading, int source, boolean isLoading) {
        switch (source) {
            case PARSER:
                // OR sets the bit and AND with its complement clears it; for PARSER, on bit 0,
                // loading 0x3 with false gives 0x2.
                loading = isLoading ? loading | 0x00000001 : loading & 0xfffffffe;
                break;
            case DB:
                loading = isLoading ? loading | 0x00000002 : loading & 0xfffffffd;
                break;
            case LOCAL:
                loading = isLoading ? loading | 0x00000004 : loading & 0xfffffffb;
                break;
            case ASSETS:
                loading = isLoading ? loading | 0x00000008 : loading & 0xfffffff7;
                break;
            case NET:
                loading = isLoading ? loading | 0x00000010 : loading & 0xffffffef;
                break;
        }
        // A source that matches no case, including a combined mask, returns loading unchanged.
        return loading;
    }

    public static boolean isLoading(int loading) {
        if ((loading & PARSER) != 0) {
            return (loading & 0x00000001) != 0;
        }
        if ((loading & DB) != 0) {
            return (loading & PARSER) != 0;
        }
        if ((loading & LOCAL) != 0) {
            return (loading & DB) != 0;
        }
        if ((loading & ASSETS) != 0) {
            return (loading & LOCAL) != 0;
        }
        if ((loading & Sources.NET) != 0) {
            return (loading & ASSETS) != 0;
        }
        return false;
    }

    public static String getSourceName(int source) {
        switch (source) {
            case PARSER:
                return "PARSER";
            case DB:
                return "DB";
            case LOCAL:
                return "LOCAL";
            case ASSETS:
                return "ASSETS";
            case NET:
                return "NET";
        }
        // Combined or unknown values have no name and give null.
        return null;
    }

}
