/*
 * Joins strings into a readable list, putting " and " before the last item and ", " elsewhere, so
 * [a, b, c] gives "a, b and c".
 */
package de.f012.bungee.pluginlib.utils;

import java.util.List;

public class StringUtils {

    public static String getHumanList(List<String> strings) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for(String s : strings) {
            sb.append(s);
            if(i + 2 == strings.size()) {
                sb.append(" and ");
            } else if(i + 1 < strings.size()) {
                sb.append(", ");
            }
            i++;
        }
        return sb.toString();
    }
}
