/** Stand-in for the Branch SDK's BranchViewHandler: only its view-events callback interface, as the first commit holds it. */
package io.branch.referral;

public class BranchViewHandler {

    /**
     * Callbacks for a branch view. Each reports the action, and errors add a code and message.
     */
    public interface IBranchViewEvents {
        void onBranchViewAccepted(String action, String viewId);

        void onBranchViewCancelled(String action, String viewId);

        void onBranchViewError(int errorCode, String errorMessage, String action);

        void onBranchViewVisible(String action, String viewId);
    }
}
