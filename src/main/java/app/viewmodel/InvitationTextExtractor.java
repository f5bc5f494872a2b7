/*
 * A shared, stateless Rx mapper from a PendingInvitation to its message text, used by
 * getInvitationMessage; any other input throws ClassCastException.
 */
package app.viewmodel;

import app.network.session.PendingInvitation;

import io.reactivex.functions.Function;

public final class InvitationTextExtractor implements Function {
    public static final InvitationTextExtractor INVITATION_TEXT_EXTRACTOR = new InvitationTextExtractor();

    @Override
    public final Object apply(Object obj) {
        return ((PendingInvitation) obj).message;
    }

    private InvitationTextExtractor() {
    }
}
