/*
 * Runs JavaScript in a WebView; hideStickyElements supplies a fixed script that hides page
 * elements by class name. runJavascript and hideStickyElements both end in runJavascriptAfter,
 * which picks the WebView API by Android version.
 */
package com.free.launcher3d.utils;

import android.os.Build;
import android.webkit.WebView;

public class WebViewScripts {
    public static void runJavascriptAfter(long millis, WebView view, String url) {
        // A null view or script returns without doing anything.
        if (view == null || url == null) {
            return;
        }
        try {
            // From KitKat on, evaluateJavascript runs the script with no result callback; older
            // versions load it as a URL, which relies on the javascript: prefix.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(url, null);
            } else {
                view.loadUrl(url);
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    // --------------------------------------------------
    // hide STICKY elements
    public static void hideStickyElements(WebView view, String url){
            // Sets display to none on every element carrying any listed class; a two-name string
            // such as "row search-cities" matches only elements that have both classes. Wrapping
            // the code in an immediately invoked function keeps its variables out of the page's
            // globals.
            runJavascript(view,"javascript: (function() {\n" +
                "    var classElements = document.getElementsByClassName(\"sticky-wrapper\");\n" +
                "    for (var i = 0; i < classElements.length; i++) {\n" +
                "        classElements[i].style.display = \"none\";\n" +
                "    }\n" +
                "    var classElements2 = document.getElementsByClassName(\"stick-footer-panel\");\n" +
                "    for (var i = 0; i < classElements2.length; i++) {\n" +
                "        classElements2[i].style.display = \"none\";\n" +
                "    }\n" +
                "    var classElements3 = document.getElementsByClassName(\"row search-cities\");\n" +
                "    for (var i = 0; i < classElements3.length; i++) {\n" +
                "        classElements3[i].style.display = \"none\";\n" +
                "    }\n" +
                "    var classElements3 = document.getElementsByClassName(\"widget__title\");\n" +
                "    for (var i = 0; i < classElements3.length; i++) {\n" +
                "        classElements3[i].style.display = \"none\";\n" +
                "    }\n" +
                "    var classElements4 = document.getElementsByClassName(\"col-sm-7\");\n" +
                "    for (var i = 0; i < classElements4.length; i++) {\n" +
                "        classElements4[i].style.display = \"none\";\n" +
                "    }\n" +
                "    var classElements5 = document.getElementsByClassName(\"col-sm-12\");\n" +
                "    for (var i = 0; i < classElements5.length; i++) {\n" +
                "        classElements5[i].style.display = \"none\";\n" +
                "    }\n" +
                "    var classElements6 = document.getElementsByClassName(\"footer-dark\");\n" +
                "    for (var i = 0; i < classElements6.length; i++) {\n" +
                "        classElements6[i].style.display = \"none\";\n" +
                "    }\n" +

                "\n" +
                "})();");


    }

    public static void runJavascript(WebView view, String url) {
       // Passes 500 as the delay argument.
       runJavascriptAfter(500, view, url);
    }
}
