// Stand-in for the maker's remote experiment (A/B test) service (not served): no experiment is
// running, so no download is held back and nothing is asked of the user.
package experiment;

public class ExperimentGate {

    /**
     * Whether the remote experiments are switched on.
     */
    public static boolean isEnabled() {
        return false;
    }

    /**
     * The group this install is in for the experiment: 0, no group.
     */
    public static int getGroup(int experimentId, String experimentName) {
        return 0;
    }
}
