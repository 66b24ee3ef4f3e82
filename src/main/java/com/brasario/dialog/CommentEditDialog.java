/*
 * Collects the text of a new top-level comment or a reply, then hands it to a loading dialog that
 * posts it. The static show entry point checks sign-in and sets the video id and target node
 * before display, so createContent can pick a hint or prefill from the node. Sending dismisses the
 * editor and starts CommentSubmitDialog. That dialog sends the insert request from onViewCreated,
 * adds the result to the embedded panel's adapter on success, and offers a retry that reopens this
 * editor on failure. The soft keyboard is forced open when the view is built and hidden by the
 * overridden dismiss, which both sending and canceling call.
 */
package com.brasario.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.api.services.youtube.model.Comment;
import com.google.api.services.youtube.model.CommentThread;
import com.brasario.R;
import com.brasario.models.web.NetworkResponse;
import com.brasario.network.NetworkClientListener;
import com.brasario.network.UserAuthManager;
import com.brasario.network.youtube.CommentInserter;
import com.brasario.network.youtube.CommentThreadInserter;
import com.brasario.util.DialogHelper;
import com.brasario.util.ImageBuilder;
import com.brasario.util.ImageLoader;
import com.brasario.util.ThumbnailUtils;
import com.brasario.views.widgets.buttons.BaseImageButton;
import com.brasario.watch.CommentNode;
import com.brasario.watch.WatchManager;

public class CommentEditDialog extends BaseDialogFragment {
    private TextInputEditText inputField;
    private BaseImageButton sendButton;
    private ImageView thumbnailView;

    private CommentNode comment;
    private String videoId;

    /**
     * Text is trimmed first, so input of only spaces such as "   " becomes empty and the button
     * does nothing. Otherwise the editor closes before the submit dialog opens, carrying the same
     * video id and target node.
     */
    private void sendComment() {
        String text = inputField.getText().toString().trim();
        if (text.length() > 0) {
            dismiss();
            CommentSubmitDialog dialog = new CommentSubmitDialog();
            dialog.videoId = videoId;
            dialog.comment = comment;
            dialog.text = text;
            dialog.showInActivity(getContext());
        }
    }

    @Override
    protected View createContent(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.comment_edit_dialog, null);

        thumbnailView = root.findViewById(R.id.thumbnail_view);

        sendButton = root.findViewById(R.id.send_button);
        sendButton.setImageDrawable(ImageBuilder.fromResource(R.drawable.comment_send).scale(28, 28).toDrawable());
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        // The avatar is loaded only when the signed-in user's channel is known; otherwise the
        // thumbnail view keeps its layout default.
        if (UserAuthManager.getInstance().getChannel() != null) {
            ImageLoader.load(thumbnailView, ThumbnailUtils.bestUrl(UserAuthManager.getInstance().getChannel().getSnippet().getThumbnails())).diskCacheStrategy(DiskCacheStrategy.SOURCE).shape(ImageLoader.ImageShape.Cirlcle).start();
        }

        inputField = root.findViewById(R.id.textinput);
        inputField.setBackground(null);

        // A node with a thread gets a hint naming its author. Any other node is prefilled with its
        // author's name and a trailing space, so typing continues after it. A null node means a
        // new top-level comment.
        if (comment != null) {
            if (comment.hasThread()) {
                inputField.setHint(getString(R.string.reply_to_whose_comment, comment.getAuthorName()));

            } else {
                inputField.setText(comment.getAuthorName() + " ");
            }
        } else {
            inputField.setHint(R.string.add_a_comment);
        }

        // The field takes focus and the keyboard is forced open so typing can start at once;
        // dismiss hides it again using the field's window token.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputField.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        return root;
    }

    /**
     * Always returns false, and this method does the closing itself. Non-empty trimmed text first
     * asks for confirmation: OK dismisses and Continue keeps the editor open. A prefilled author
     * name counts as text, so canceling an untouched reply to a reply also asks.
     */
    @Override
    protected boolean canCancel() {
        if (inputField.getText().toString().trim().length() > 0) {
            AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
            dialog.setTitle(R.string.discard_comment);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.continue_), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.show();
        } else {
            dismiss();
        }

        return false;
    }

    /**
     * Hides the keyboard before the normal dismissal; it reads inputField, so it relies on
     * createContent having run.
     */
    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        super.dismiss();
    }

    /**
     * Signed-out users get the login dialog instead. The fields are set before showInActivity
     * because createContent reads them when the view is built.
     */
    public static void show(Context context, String videoId, CommentNode comment) {
        if (UserAuthManager.getInstance().isSignIn()) {
            CommentEditDialog dialog = new CommentEditDialog();
            dialog.videoId = videoId;
            dialog.comment = comment;
            dialog.showInActivity(context);

        } else {
            DialogHelper.showLoginDialog(context, null, null);
        }
    }

    /**
     * Sends the insert request as soon as its view exists and closes when the request ends;
     * comment, text and videoId must be set before it is shown.
     */
    public static class CommentSubmitDialog extends LoadingDialog {
        private CommentNode comment;
        private String text;
        private String videoId;

        /**
         * The context is captured before dismiss() so the Try Again listener, which runs after
         * this dialog is gone, can still reopen the editor. The typed text is not passed back, so
         * the reopened editor starts from the node alone.
         */
        private void showError(final Error error) {
            final Context context = getContext();
            AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
            dialog.setTitle(R.string.failed_to_comment);
            dialog.setMessage(error.getMessage());
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.try_again), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CommentEditDialog.show(context, videoId, comment);
                }
            });
            dialog.show();
            dismiss();
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // A null node posts a new thread on the video; any other node posts a reply.
            if (comment == null) {
                CommentThreadInserter inserter = new CommentThreadInserter(videoId, text);
                inserter.setListener(new NetworkClientListener<CommentThread>() {
                    @Override
                    public void onError(Error error) {
                        showError(error);
                    }

                    @Override
                    public void onSuccess(NetworkResponse<CommentThread> response) {
                        // On success the new thread is added to the embedded panel's comments.
                        dismiss();
                        WatchManager.fromContext(getContext()).getEmbeddedPanel().getAdapter().addCommentThread(response.getData());
                    }
                });
                inserter.reload();

            } else {
                // A node with a thread replies to getId(). Any other node replies to its own
                // parent id, so replying to a reply lands in the same thread.
                CommentInserter inserter = new CommentInserter(comment.hasThread() ? comment.getId() : comment.getComment().getSnippet().getParentId(), text);
                inserter.setListener(new NetworkClientListener<Comment>() {
                    @Override
                    public void onError(Error error) {
                        showError(error);
                    }

                    @Override
                    public void onSuccess(NetworkResponse<Comment> response) {
                        dismiss();
                        WatchManager.fromContext(getContext()).getEmbeddedPanel().getAdapter().addReply(response.getData());
                    }
                });
                inserter.reload();
            }

        }
    }

    /**
     * Bottom-anchored floating window, configured in the constructor so it applies before the
     * dialog is shown.
     */
    public CommentEditDialog() {
        setWindowGravity(android.view.Gravity.BOTTOM);
        setFloating(true);
    }
}
