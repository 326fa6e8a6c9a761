/*
 * Orders MBMap items by their getMiliseconds() value, smallest first; Long.compare cannot overflow
 * the way a subtraction could.
 */
package de.belmevan.milebox.milebox2.Utils;

import de.belmevan.milebox.milebox2.models.MBMap;

import java.util.Comparator;

public class DateComparator implements Comparator<MBMap> {
    public int compare(MBMap mbMap,MBMap mbMap2){
        return Long.compare(mbMap.getMiliseconds(), mbMap2.getMiliseconds());
    }
}
