/*
 * Writes the given params map to the online config log, using the map's own toString for the text.
 */
package Ssl;

import java.util.Map;

/**
 * Announces the online params each time they are parsed anew.
 */
class OnlineParamsNotifier {

    static void notifyParams(Map<String, String> params) {
        OnlineConfigHelper.logMessage("online params " + params);
    }
}
