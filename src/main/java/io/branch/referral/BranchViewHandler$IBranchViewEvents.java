package io.branch.referral;

/**
 * Callbacks for a branch view. Each reports the action, and errors add a code and message.
 */
public interface BranchViewHandler$IBranchViewEvents {
    void onBranchViewAccepted(String action, String viewId);

    void onBranchViewCancelled(String action, String viewId);

    void onBranchViewError(int errorCode, String errorMessage, String action);

    void onBranchViewVisible(String action, String viewId);
}
