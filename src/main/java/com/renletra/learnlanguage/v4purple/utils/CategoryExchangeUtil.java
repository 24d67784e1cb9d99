/*
 * Maps a category label to a fixed lowercase key through a chain of exact, case-sensitive string
 * tests. It returns the key of the first match, or an empty string when no label matches. Each
 * branch returns at once, so the chain is a plain lookup with no shared state, and its order only
 * changes how many comparisons run.
 */
package com.renletra.learnlanguage.v4purple.utils;

public class CategoryExchangeUtil
{
    /**
     * Calls equals on the argument, so a null category throws NullPointerException before any
     * test. Stray spaces also defeat every match, so "Color " returns the empty string.
     */
    public static String getOldCategoryName(String category)
    {
        if (category.equals("Most Used"))
        {
            return "mostused";
        }
        // Both capitalisations of this label are listed because equals is case-sensitive. Any
        // other casing, such as "MOST USED", falls through to the empty result.
        if (category.equals("Most used"))
        {
            return "mostused";
        }
        if (category.equals("Color"))
        {
            return "colors";
        }
        if (category.equals("Number"))
        {
            return "numbers";
        }

        if (category.equals("Time"))
        {
            return "time";
        }
        if (category.equals("Family"))
        {
            return "family";
        }
        if (category.equals("Weather"))
        {
            return "weather";
        }
        if (category.equals("Body Part"))
        {
            return "bodyparts";
        }
        if (category.equals("Question"))
        {
            return "questions";
        }
        if (category.equals("Direction"))
        {
            return "directions";
        }
        if (category.equals("Travel"))
        {
            // Not every key is the label lowercased or pluralised. "Travel" gives "travelling"
            // here, and later branches map "Technology" to "digital" and "Childhood" to
            // "childlike", so a key cannot be derived from its label by a rule.
            return "travelling";
        }
        if (category.equals("Shopping"))
        {
            return "shopping";
        }
        if (category.equals("Restaurant"))
        {
            return "restaurant";
        }
        if (category.equals("Airport"))
        {
            return "airport";
        }
        if (category.equals("Transportation"))
        {
            return "transportation";
        }
        if (category.equals("City"))
        {
            return "city";
        }
        if (category.equals("Country"))
        {
            return "countries";
        }
        if (category.equals("Food"))
        {
            return "foods";
        }
        if (category.equals("Fruit"))
        {
            return "fruits";
        }
        if (category.equals("Vegetable"))
        {
            return "vegetables";
        }

        if (category.equals("Taste"))
        {
            return "taste";
        }
        if (category.equals("Snack"))
        {
            return "snacks";
        }
        if (category.equals("Occupation"))
        {
            return "occupations";
        }
        if (category.equals("Business"))
        {
            return "business";
        }
        if (category.equals("Interview"))
        {
            return "interview";
        }
        if (category.equals("Office"))
        {
            return "office";
        }
        if (category.equals("Technology"))
        {
            return "digital";
        }
        if (category.equals("Social Media"))
        {
            return "socialmedia";
        }
        if (category.equals("Economy"))
        {
            return "economy";
        }
        if (category.equals("School"))
        {
            return "school";
        }
        if (category.equals("Stationery"))
        {
            return "stationery";
        }
        if (category.equals("Childhood"))
        {
            return "childlike";
        }
        if (category.equals("Fantasy"))
        {
            return "fantasy";
        }
        if (category.equals("Subject"))
        {
            return "subjects";
        }
        if (category.equals("Literature"))
        {
            return "literature";
        }
        if (category.equals("Animal"))
        {
            return "animals";
        }
        // Multi-word labels drop the space in their key, so "Wild Animal" yields "wildanimals".
        // The spaced label must match exactly, and "WildAnimal" returns the empty string.
        if (category.equals("Wild Animal"))
        {
            return "wildanimals";
        }
        if (category.equals("Bird"))
        {
            return "birds";
        }

        if (category.equals("Insect"))
        {
            return "insects";
        }
        if (category.equals("Nature"))
        {
            return "nature";
        }
        if (category.equals("Geography"))
        {
            return "geography";
        }
        if (category.equals("Plant"))
        {
            return "plants";
        }
        if (category.equals("Universe"))
        {
            return "universe";
        }
        if (category.equals("House"))
        {
            return "house";
        }
        if (category.equals("Clothes"))
        {
            return "clothes";
        }
        if (category.equals("Belonging"))
        {
            return "belongings";
        }
        if (category.equals("Personal Care"))
        {
            return "personalcare";
        }
        // Labels with an ampersand map to short keys: "Laundry & Kitchenware" becomes
        // "houseitems", and "Crime & Punishment" further down becomes "crime".
        if (category.equals("Laundry & Kitchenware"))
        {
            return "houseitems";
        }
        if (category.equals("Household Appliance"))
        {
            return "eappliances";
        }
        if (category.equals("Hobby"))
        {
            return "hobby";
        }
        if (category.equals("Sports"))
        {
            return "sports";
        }
        if (category.equals("Music"))
        {
            return "music";
        }
        if (category.equals("Football"))
        {
            return "football";
        }

        // "Life" maps to "lifecat", one of several keys that differ from the label by more than
        // case, alongside "eappliances" for "Household Appliance" above.
        if (category.equals("Life"))
        {
            return "lifecat";
        }

        if (category.equals("Health"))
        {
            return "health";
        }
        if (category.equals("Festival"))
        {
            return "festivals";
        }
        if (category.equals("Measurement"))
        {
            return "measurement";
        }
        if (category.equals("Material"))
        {
            return "materials";
        }
        if (category.equals("Shape"))
        {
            return "shapes";
        }
        if (category.equals("Society"))
        {
            return "society";
        }
        if (category.equals("Crime & Punishment"))
        {
            return "crime";
        }
        // Reached for any label not listed above, including the empty string. Test the result with
        // isEmpty, since this method never returns null.
        return "";
    }
}
