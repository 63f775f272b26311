// Stand-in for the Cocos2d-x engine's script bridge: it records and prints each script it is given
// instead of running it in a JavaScript engine.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new CopyOnWriteArrayList<>();

    public static int evalString(String script) {
        evaluated.add(script);
        System.out.println("[engine] evalString: " + script);
        return 0;
    }
}
