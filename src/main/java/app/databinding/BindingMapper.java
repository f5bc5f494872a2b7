/*
 * Resolves a layout resource id and the root view's tag to the generated binding class for that
 * layout. The static table turns each of the five known layout ids into a small local code.
 * getDataBinder looks the id up and requires the view's tag to equal the expected
 * "layout/<name>_0" string, then builds the matching binding; ids not in the table give null.
 * collectDependencies adds the base adapters mapper as the one dependency.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding2.BoardLayoutBindingImpl;
import app.databinding2.InvitationDialogRowBindingImpl;
import app.databinding2.PlayerListFragmentBindingImpl;
import app.databinding2.ProgressLayoutBindingImpl;
import app.databinding2.RegisterUserBindingImpl;

import com.evriria.tictactoebl.R;

import java.util.ArrayList;
import java.util.List;

public class BindingMapper extends DataBinderMapper {
    /**
     * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
     * mean a layout this mapper does not know.
     */
    private static final int LAYOUT_BOARDLAYOUT = 1;
    private static final int LAYOUT_FRAGMENTNETWORKTOURNAMENT = 2;
    private static final int LAYOUT_FRAGMENTREGISTERUSER = 3;
    private static final int LAYOUT_INVITATIONDIALOGROW = 4;
    private static final int LAYOUT_PLAYERLISTFRAGMENT = 5;

    /**
     * Filled once in the static block below; keys are resource ids and values are the local codes
     * above.
     */
    public static final SparseIntArray layoutIds = new SparseIntArray(5);

    static {
        layoutIds.put(R.layout.board_layout, LAYOUT_BOARDLAYOUT);
        layoutIds.put(R.layout.fragment_network_tournament, LAYOUT_FRAGMENTNETWORKTOURNAMENT);
        layoutIds.put(R.layout.fragment_register_user, LAYOUT_FRAGMENTREGISTERUSER);
        layoutIds.put(R.layout.invitation_dialog_row, LAYOUT_INVITATIONDIALOGROW);
        layoutIds.put(R.layout.player_list_fragment, LAYOUT_PLAYERLISTFRAGMENT);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        // A zero code skips the switch, and the method ends in null instead of throwing.
        if (localizedLayoutId > 0) {
            // The tag names the inflated layout variant. A known layout whose view has no tag is
            // rejected before any binding is built.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case  LAYOUT_BOARDLAYOUT: {
                    // Only the "_0" variant is accepted. Any other tag on a known layout is an
                    // error, not null.
                    if ("layout/board_layout_0".equals(tag)) {
                        return new BoardLayoutBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for board_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTNETWORKTOURNAMENT: {
                    if ("layout/fragment_network_tournament_0".equals(tag)) {
                        return new ProgressLayoutBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_network_tournament is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTREGISTERUSER: {
                    if ("layout/fragment_register_user_0".equals(tag)) {
                        return new RegisterUserBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_register_user is invalid. Received: " + tag);
                }
                case  LAYOUT_INVITATIONDIALOGROW: {
                    if ("layout/invitation_dialog_row_0".equals(tag)) {
                        return new InvitationDialogRowBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for invitation_dialog_row is invalid. Received: " + tag);
                }
                case  LAYOUT_PLAYERLISTFRAGMENT: {
                    if ("layout/player_list_fragment_0".equals(tag)) {
                        return new PlayerListFragmentBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for player_list_fragment is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids missing from layoutIds.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Sized for the single dependency mapper added below.
        ArrayList<DataBinderMapper> mappers = new ArrayList<DataBinderMapper>(1);
        mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return mappers;
    }
}
