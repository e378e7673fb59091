/*
 * Sends follow and unfollow requests for guide items or songs to the network layer. It reports
 * each outcome to a caller-supplied observer, and for guide items also to analytics and an in-app
 * broadcast. Every public entry point ends in one of the two full submit methods. Each of these
 * checks the command, marks the instance used, stores the command, ids and observer in fields, and
 * hands a FollowRequestFactory request to NetworkRequestExecutor. The inner response observers
 * read those same fields when the executor calls back, so an instance carries one request, and a
 * second submit on it throws.
 */
package tunein.network.controller;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import tunein.analytics.TuneInEventsTracker;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.response.BaseResponse;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.log.LogHelper;
import tunein.model.common.IFollowable;
import tunein.network.ITuneInRequestProcessor;
import tunein.network.NetworkRequestExecutor;
import tunein.network.requestfactory.FollowRequestFactory;

/**
 * Single-use: create a new instance for each request, because the callbacks read the per-request
 * fields that submit sets.
 */
public class FollowController {
    private static final String LOG_TAG = LogHelper.getTag(FollowController.class);
    public static final String ACTION_FOLLOW = "tunein.network.controller.FollowController.FOLLOW";
    public static final String ACTION_UNFOLLOW = "tunein.network.controller.FollowController.UNFOLLOW";
    public static final String EXTRA_GUIDE_ID = "guideId";
    /**
     * Set by the first accepted submit. While it is false the response callbacks do nothing.
     */
    private boolean mUsed = false;
    private IFollowObserver mObserver;
    private IFollowSongObserver mSongObserver;
    private String[] mGuideIds;
    /**
     * Stays -1 until a submit stores one of the ICommand values.
     */
    private int mCommand = -1;
    private String mSongArtist;
    private String mSongTitle;
    private String mSongId;

    /**
     * Broadcasts ACTION_FOLLOW for FOLLOW and ACTION_UNFOLLOW for any other command, with the
     * guide id under EXTRA_GUIDE_ID. setPackage limits delivery to receivers in this app's own
     * package.
     */
    private static void broadcastUpdate(int command, String guideId) {
        TuneIn app = TuneIn.get();
        String action = (command == ICommand.FOLLOW) ? ACTION_FOLLOW : ACTION_UNFOLLOW;
        Intent intent = new Intent(action);
        intent.setPackage(app.getPackageName());
        intent.putExtra(EXTRA_GUIDE_ID, guideId);
        TuneIn.get().sendBroadcast(intent);
    }

    /**
     * Does nothing for a null context. For a command other than FOLLOW or UNFOLLOW the toast text
     * stays the empty string.
     */
    public static void showErrorToast(Context context, int command) {
        if(context == null) {
            return;
        }

        String message = "";
        if(command == ICommand.FOLLOW) {
            message = context.getString(R.string.cant_follow_item);
        } else if(command == ICommand.UNFOLLOW) {
            message = context.getString(R.string.cant_unfollow_item);
        }

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccessToast(Context context) {
        if(context == null) {
            return;
        }

        Toast.makeText(context, R.string.follow_success_toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shorthand for a FOLLOW of one id with no tokens.
     */
    public void follow(String guideId, IFollowObserver observer) {
        submit(ICommand.FOLLOW, new String[]{guideId}, null, observer);
    }

    /**
     * Copies each followable's guide id and token into parallel arrays at the same index. If any
     * item cannot be followed, the whole batch is rejected: onFollowError gets all collected ids
     * at once, no request is made, and the instance stays unused.
     */
    public void submit(int command, IFollowable[] followables, IFollowObserver observer) {
        String[]  guideIds = new String[followables.length];
        String[] tokens = new String[followables.length];
        boolean canFollow = true;
        for (int i = 0; i < followables.length; i++) {
            IFollowable followable = followables[i];
            if (!followable.canFollow()) {
                canFollow = false;
            }
            guideIds[i] = followable.getGuideId();
            tokens[i] = followable.getToken();
        }
        if (!canFollow) {
            observer.onFollowError(command, guideIds, "One or more items not followable");
        } else {
            submit(command, guideIds, tokens, observer);
        }
    }

    /**
     * Shorthand for an UNFOLLOW of one id with no tokens.
     */
    public void unfollow(String guideId, IFollowObserver observer) {
        submit(ICommand.UNFOLLOW, new String[]{guideId}, null, observer);
    }

    public void submit(int command, String[] guideIds, String[] tokens, IFollowObserver observer) {
        submit(command, null, guideIds, tokens, observer);
    }

    /**
     * The command check runs before the reuse check, so an unsupported command throws without
     * using up the instance. For the two accepted commands the request type is the command value
     * itself, e.g. UNFOLLOW (1) builds a request of type 1. folderIds is null when reached through
     * the other overloads.
     */
    public void submit(int command, String[] folderIds, String[] guideIds, String[] tokens, IFollowObserver observer) {
        int requestType;
        if(ICommand.FOLLOW == command) {
            requestType = ICommand.FOLLOW;
        } else if(ICommand.UNFOLLOW == command) {
            requestType = ICommand.UNFOLLOW;
        } else {
            throw new RuntimeException("FollowController submit: unsupported command: " + command);
        }

        if(mUsed) {
            throw new RuntimeException("FollowController instance cannot be re-used! You must create a new instance.");
        } else {
            mUsed = true;
        }

        // These fields must be set before the request is executed, because the response observer
        // reads them in its callback.
        mObserver = observer;
        mCommand = command;
        mGuideIds = guideIds;

        BaseRequest request = new FollowRequestFactory().buildRequest(requestType, folderIds, guideIds, tokens);
        NetworkRequestExecutor.getInstance(TuneIn.get()).executeRequest(request, new FollowResponseObserver());
    }

    /**
     * Callback for guide-item requests. As a non-static inner class it reads the enclosing
     * controller's fields.
     */
    private class FollowResponseObserver implements ITuneInRequestProcessor.ITuneInRequestProcessorObserver {
        @Override
        public void onSuccess(BaseResponse response) {
            // A null response on success is ignored: no tracking, no broadcast and no observer
            // call.
            if(mUsed && response != null) {
                if(mCommand == ICommand.FOLLOW) {
                    // Analytics record only the first guide id, even for a batch, so mGuideIds
                    // must hold at least one entry.
                    TuneInEventsTracker.followItem(TuneInEventsTracker.getCurrentFromScreen(),
                            mGuideIds[0]);
                } else if(mCommand == ICommand.UNFOLLOW) {
                    TuneInEventsTracker.unfollowItem(TuneInEventsTracker.getCurrentFromScreen(),
                            mGuideIds[0]);
                }
                /** This should not be cleared until tracking has occurred */
                TuneInEventsTracker.clearExplicitScreen();

                // Unlike tracking, each id in the batch gets its own broadcast, e.g. two ids send
                // two intents.
                for(String guideId : mGuideIds) {
                    broadcastUpdate(mCommand, guideId);
                }

                // The observer is optional; tracking and broadcasts have already run by this
                // point.
                if (mObserver == null) {
                    return;
                }
                mObserver.onFollow(mCommand, mGuideIds);
            }
        }

        @Override
        public void onFail(BaseResponse response) {
            // A null failure response returns early, so neither analytics nor the observer hears
            // of that failure.
            if(mUsed) {
                if (response == null) {
                    return;
                }
                if(mCommand == ICommand.FOLLOW) {
                    TuneInEventsTracker.failedFollowItem(TuneInEventsTracker.getCurrentFromScreen(),
                            mGuideIds[0], response.getErrorDescription());
                } else if(mCommand == ICommand.UNFOLLOW) {
                    TuneInEventsTracker.failedUnfollowItem(TuneInEventsTracker.getCurrentFromScreen(),
                            mGuideIds[0], response.getErrorDescription());
                }
                /** This should not be cleared until tracking has occurred */
                TuneInEventsTracker.clearExplicitScreen();
                if (mObserver == null) {
                    return;
                }
                mObserver.onFollowError(mCommand, mGuideIds, response.getErrorDescription());
            }
        }
    }

    /**
     * Uses the same check-then-mark-used order as submit, but accepts only FOLLOW_SONG and
     * UNFOLLOW_SONG. The request is built from artist, title and env instead of guide ids.
     */
    public void submitSong(int command, String artist, String title, String env, IFollowSongObserver observer) {
        int requestType;
        if(ICommand.FOLLOW_SONG == command) {
            requestType = ICommand.FOLLOW_SONG;
        } else if(ICommand.UNFOLLOW_SONG == command) {
            requestType = ICommand.UNFOLLOW_SONG;
        } else {
            throw new RuntimeException("FollowController submitSong: unsupported command: " + command);
        }

        if(mUsed) {
            throw new RuntimeException("FollowController instance cannot be re-used! You must create a new instance.");
        } else {
            mUsed = true;
        }

        mSongObserver = observer;
        mCommand = command;
        mSongArtist = artist;
        mSongTitle = title;
        mSongId = env;

        BaseRequest request = new FollowRequestFactory().buildSongRequest(requestType, artist, title, env);
        NetworkRequestExecutor.getInstance(TuneIn.get()).executeRequest(request, new FollowSongResponseObserver());
    }

    /**
     * Passes the raw response straight to the song observer. No tracking or broadcast is done for
     * songs.
     */
    private class FollowSongResponseObserver implements ITuneInRequestProcessor.ITuneInRequestProcessorObserver {
        @Override
        public void onSuccess(BaseResponse response) {
            if(mUsed && response != null) {
                if (mSongObserver != null) {
                    mSongObserver.onFollowSongResponse(mCommand, response);
                }
            }
        }

        @Override
        public void onFail(BaseResponse response) {
            if(mUsed) {
                if (response == null) {
                    return;
                }
                if (mSongObserver != null) {
                        mSongObserver.onFollowSongError(mCommand);
                }
            }
        }
    }

    /**
     * FOLLOW and UNFOLLOW go with submit, and FOLLOW_SONG and UNFOLLOW_SONG with submitSong. Each
     * method throws for the other pair.
     */
    public interface ICommand {
        public static final int FOLLOW = 0;
        public static final int UNFOLLOW = 1;
        public static final int FOLLOW_SONG = 2;
        public static final int UNFOLLOW_SONG = 3;
    }

    /**
     * Receives the command and the same guide id array that was given to submit.
     */
    public interface IFollowObserver {
        public void onFollow(int command, String[] guideIds);
        public void onFollowError(int command, String[] guideIds, String errorMessage);
    }

    public interface IFollowSongObserver {
        public void onFollowSongResponse(int command, BaseResponse response);
        public void onFollowSongError(int command);
    }
}
