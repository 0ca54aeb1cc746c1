package com.nornera.android.ads.util;

import android.support.annotation.NonNull;

import java.util.regex.Pattern;

public class AdStringUtils
{

    /**
     * Checks if a string contains an HTML tag
     *
     * @param s The string to check
     * @return True if the string contains an html tag
     */
    public static boolean isHtml(@NonNull String s)
    {
        // Matches only an opening html tag, with any attributes and in any case. "<HTML lang=en>"
        // matches, but a fragment starting with "<body>" does not. The pattern is recompiled on
        // every call.
        return Pattern.compile("<html[^>]*>", Pattern.CASE_INSENSITIVE).matcher(s).find();
    }

    /**
     * True when the string has a character other than whitespace; false for null.
     */
    public static boolean isNotBlank(String s)
    {
        return s != null && s.trim().length() > 0;
    }

    /**
     * A null script returns false.
     */
    public static boolean hasMraidScript(String script) {
        return script != null && Pattern.compile(MRAID_SCRIPT_PATTERN, Pattern.CASE_INSENSITIVE).matcher(script).find();
    }

    /**
     * The src value must be exactly "mraid.js", with the same quote character on both sides (group
     * 1 back-reference). The script body may hold only whitespace. src="mraid.js" matches, while
     * src="/lib/mraid.js" does not.
     */
    private static final String MRAID_SCRIPT_PATTERN = "<script\\s+[^>]*\\bsrc\\s*=\\s*([\"'])" + Pattern.quote("mraid.js") + "\\1[^>]*>\\s*</script>\\n*";

    public static boolean hasResourcesValidatorScript(String script) {
        return script != null && Pattern.compile(RESOURCES_VALIDATOR_SCRIPT_PATTERN, Pattern.CASE_INSENSITIVE).matcher(script).find();
    }

    /**
     * Same shape as the MRAID pattern, but for an exact src of "resourcesValidator.js".
     */
    private static final String RESOURCES_VALIDATOR_SCRIPT_PATTERN = "<script\\s+[^>]*\\bsrc\\s*=\\s*([\"'])" + Pattern.quote("resourcesValidator.js") + "\\1[^>]*>\\s*</script>\\n*";

    /**
     * HTML Wraps the provided content only when it isn't already HTML representation
     * @param content the content to be converted to HTML
     */
    public static String wrapInHtml(@NonNull String content)
    {
        // Content that already contains an html tag is returned unchanged. Anything else is
        // inserted verbatim, without escaping, into a transparent, zero-margin, non-scrolling
        // document sized to the device viewport.
        if (isHtml(content))
        {
            return content;
        }
        else
        {
            String template = "<!DOCTYPE html>" +
                    "<html style=\"background-color:transparent;margin:0;padding:0;border:0;overflow:hidden;\">" +
                    "<head>" +
                    "<meta " +
                    "name=\"viewport\" " +
                    "content=\"width=device-width,height=device-height,user-scalable=no,initial-scale=1\"" +
                    ">" +
                    "</head>" +
                    "<body " +
                    "frameborder=\"0\" " +
                    "marginheight=\"0\" " +
                    "marginwidth=\"0\" " +
                    "scrolling=\"no\" " +
                    "style=\"background-color:transparent;margin:0;padding:0;border:0;overflow:hidden;\">" +
                    content +
                    "</body>" +
                    "</html>";

            return template;
        }
    }

}
