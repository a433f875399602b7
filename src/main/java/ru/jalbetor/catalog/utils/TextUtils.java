/*
 * Recognises the Russian answer words «Да» (yes) and «Нет» (no), ignoring surrounding spaces and
 * letter case.
 */
package ru.jalbetor.catalog.utils;

public class TextUtils{
    public static boolean isYesNoText(String text){
        if (android.text.TextUtils.isEmpty(text)){
            return false;
        }
        return text.trim().equalsIgnoreCase("Да")
                || text.trim().equalsIgnoreCase("Нет")? true: false;
    }

    /**
     * Has no null check, unlike isYesNoText: null text throws.
     */
    public static boolean isYesValue(String text){
        return text.trim().equalsIgnoreCase("да");
    }

}
