package calvovia.common.constants;

/**
 * Description: All Constant for common
 */

@SuppressWarnings("unused")
public class Constants {

    public static class URL {
        /**
         * Not final, so it can be assigned at runtime; readers see whatever value was last set.
         */
        public static String BROWSER_API_HOST = "";
    }

}
