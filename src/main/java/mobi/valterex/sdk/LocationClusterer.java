/*
 * Greedy single-pass clustering. Each record joins the first existing cluster whose reference
 * point lies within 300 m; otherwise it starts a new OTHER cluster. Because of this, the result
 * depends on input order. Clusters with fewer than three records are dropped.
 */
package mobi.valterex.sdk;

import java.util.ArrayList;
import java.util.Queue;

import mobi.valterex.sdk.common.ParkingRecord;

public class LocationClusterer {

    public static final int MIN_CLUSTER_SIZE = 3;
    public static final int MAX_DISTANCE_METERS = 300;

    /**
     * Null or empty input returns an empty list. Example: A, B 100 m from A, and C 1 km away give
     * clusters {A, B} and {C}, and both are dropped for being smaller than 3.
     */
    public static ArrayList<ParkingCluster> cluster(Queue<ParkingRecord> sortedLocations) {

        ArrayList<ParkingCluster> allClusters = new ArrayList<>();
        ArrayList<ParkingCluster> results = new ArrayList<>();

        if (sortedLocations == null || sortedLocations.size() < 1)
            return results;

        assignLocations:
        for (ParkingRecord rec : sortedLocations) {
            for (ParkingCluster cluster : allClusters) {
                // addLocation measures from the cluster's reference point, which moves after each
                // add, not from its first record.
                if (cluster.addLocation(rec, rec.getTimestamp()))
                    continue assignLocations;
            }

            //didn't fit in a cluster, add a new one
            allClusters.add(new ParkingCluster(ParkingCluster.ClusterType.OTHER, rec));
        }

        // Remove any clusters that are below a minimum size
        results = new ArrayList<>();
        for (ParkingCluster cluster : allClusters) {
            if (cluster.size() >= MIN_CLUSTER_SIZE)
                results.add(cluster);
        }

        return results;
    }
}
