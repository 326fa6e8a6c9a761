/*
 * Keeps up to 100 recent parking records as a first-in, first-out queue and mirrors it into
 * SettingsStore as one delimited string. The first getInstance call loads and parses that string.
 * Every addRecord evicts the oldest entries when full, appends, and rewrites the whole string.
 * Readers get the newest record, the newest few in reverse order, or, through
 * getNearestParkingLocation, a nearby recent parking spot instead of the last known location.
 */
package mobi.valterex.sdk.common;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import mobi.valterex.sdk.SettingsStore;

public class ParkingHistory
{
    private static final int MAX_HISTORY_SIZE = 100;
    private static final String ENTRY_SEPARATOR = ":";
    private static final String FIELD_SEPARATOR = ",";
    private static ParkingHistory instance = null;
    private SettingsStore settings;
    /**
     * Always a LinkedList, whether parsed or freshly created, which is what the LinkedList casts
     * below rely on.
     */
    private Queue<ParkingRecord> entries;

    private ParkingHistory()
    {
    }

    public static synchronized ParkingHistory getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ParkingHistory();
            // Loading inside the synchronized block means the history is read from settings once
            // per process.
            instance.loadFromSettings(context);
        }

        return instance;
    }

    private void loadFromSettings(Context context)
    {
        settings = SettingsStore.getInstance(context);
        String entriesStr = settings.getParkingHistory();
        entries = deserialize(entriesStr);
        // Null here covers both an empty stored string and one that failed to parse, so a corrupt
        // entry starts an empty history.
        if (entries == null)
        {
            entries = new LinkedList<ParkingRecord>();
        }
    }

    public void addRecord(ParkingRecord record)
    {
        // A loop rather than one remove, so even an over-full queue is trimmed to 99 before the
        // add brings it back to 100.
        while (entries.size() >= MAX_HISTORY_SIZE)
        {
            entries.remove();
        }

        entries.add(record);
        String serizalizeEntries = serialize(entries);
        DebugLog.log("Parking " + entries.size() + " added: " + record.getLatitude() + " , " + record.getLongitude());
        settings.setParkingHistory(serizalizeEntries);
    }

    public Queue<ParkingRecord> getRecords()
    {
        return entries;
    }

    public LinkedList<ParkingRecord> getRecordList()
    {
        return (LinkedList<ParkingRecord>) entries;
    }

    /**
     * Produces lat,lon,timestamp per record joined by colons with no trailing colon; for example,
     * two records give 52.5,13.4,1000:52.6,13.5,2000. Returns null only for a null queue.
     */
    private String serialize(Queue<ParkingRecord> entries)
    {
        if (entries == null)
        {
            return null;
        }

        StringBuilder sb = new StringBuilder(100);
        int counter = 0;
        for (ParkingRecord entryRecord : entries)
        {
            sb.append(entryRecord.getLatitude() + FIELD_SEPARATOR);
            sb.append(entryRecord.getLongitude() + FIELD_SEPARATOR);
            sb.append(entryRecord.getTimestamp());

            if (counter != entries.size() - 1)
            {
                sb.append(ENTRY_SEPARATOR);
            }
            counter++;
        }

        return sb.toString();
    }

    /**
     * Reverses serialize. Any malformed field makes parseDouble or parseLong throw, and then the
     * whole history is discarded by returning null rather than keeping the entries parsed so far.
     */
    private Queue<ParkingRecord> deserialize(String aData)
    {
        try
        {
            if (aData != null && !aData.equals(""))
            {
                String[] entries = aData.split(ENTRY_SEPARATOR);
                if (entries != null)
                {
                    Queue<ParkingRecord> entryQueue = new LinkedList<ParkingRecord>();
                    for (int i = 0; i < entries.length; i++)
                    {
                        String[] entry = entries[i].split(FIELD_SEPARATOR);
                        if (entry != null && !entry.equals(""))
                        {
                            entryQueue.add(new ParkingRecord(Double.parseDouble(entry[0]), Double.parseDouble(entry[1]), Long.parseLong(entry[2])));
                        }
                    }

                    return entryQueue;
                }
            }
        }
        catch (Exception e)
        {
            return null;
        }
        return null;
    }

    public ParkingRecord getLatestRecord()
    {
        LinkedList<ParkingRecord> records = (LinkedList<ParkingRecord>) entries;
        if (records.size() > 0)
        {
            // The tail of the queue is the most recently added record; the method returns null
            // when the history is empty.
            return records.get(records.size() - 1);
        }

        return null;
    }

    /**
     * Returns the newest requiredCount records (or all, if there are not that many records),
     * newest first.
     *
     * @param requiredCount number of records
     * @return the records in reverse order
     */
    public ArrayList<ParkingRecord> getRecentRecords(int requiredCount)
    {
        LinkedList<ParkingRecord> records = (LinkedList<ParkingRecord>) entries;
        ArrayList<ParkingRecord> recentRecords = new ArrayList<ParkingRecord>(requiredCount);

        int startPos;

        if (requiredCount >= records.size())
        {
            startPos = 0;
        }
        else
        {
            // Example: with 5 records and requiredCount 3, startPos is 2 and the loop adds indices
            // 4, 3 and 2.
            startPos = records.size() - requiredCount;
        }

        for (int i = records.size() - 1; i >= startPos; i--)
        {
            recentRecords.add(records.get(i));
        }

        return recentRecords;
    }

    public static Location getNearestParkingLocation(Context context)
    {
        // With no history the list is empty, minDistance stays at Float.MAX_VALUE, and the last
        // location is returned.
        ArrayList<ParkingRecord> recentParkings = ParkingHistory.getInstance(context).getRecentRecords(3);
        AppState appState = AppState.getInstance();

        if (recentParkings == null)
        {
            return appState.getLastLocation();
        }
        else
        {
            Location lastLocation = appState.getLastLocation();

            float minDistance = Float.MAX_VALUE;
            ParkingRecord nearestParking = null;

            for (ParkingRecord parkingRecord : recentParkings)
            {
                Location parkingLocation = parkingRecord.getLocation();

                // Distance is in meters from Location.distanceTo.
                float distance = parkingLocation.distanceTo(lastLocation);

                if (distance < minDistance)
                {
                    minDistance = distance;
                    nearestParking = parkingRecord;
                }
            }

            // Example: distances of 200, 1800 and 900 m pick the 200 m record, which is under 1500
            // m, so that parking location replaces the last known location.
            if (minDistance < 1500)
            {
                return nearestParking.getLocation();
            }
            else
            {
                return appState.getLastLocation();
            }
        }
    }
}
