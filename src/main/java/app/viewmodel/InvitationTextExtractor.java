package app.viewmodel;

import app.network.session.PendingInvitation;

/**
 * Maps a pending invitation to its message text, used as the game channel id.
 */
public final class InvitationTextExtractor implements d.a.t.e_2 {
    public static final InvitationTextExtractor INVITATION_TEXT_EXTRACTOR = new InvitationTextExtractor();

    @Override
    public final Object a(Object obj) {
        return ((PendingInvitation) obj).message;
    }

    private InvitationTextExtractor() {
    }
}
