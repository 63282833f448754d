/*
 * Shows the quit confirmation for the title screen, using the same common layout and text as the
 * in-game dialog but with no sounds or animations. OK calls the title activity's exitGame. Cancel
 * hides the view and then clears the activity's stored reference to this popup, so the activity no
 * longer holds it.
 */
package com.rentevo.restaurant.glo.restaurant.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentevo.restaurant.glo.GameTitleActivity;
import com.rentevo.restaurant.glo.R;

public class ExitTitlePopup extends LinearLayout {
    
    private GameTitleActivity mGameTitleActivity;

    private TextView tv_comment = null;
    private ImageButton ib_ok = null;
    private ImageButton ib_cancel = null;
    
    public ExitTitlePopup(GameTitleActivity pGameTitleActivity) {
        super(pGameTitleActivity);
        mGameTitleActivity = pGameTitleActivity;
         
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)getContext().getSystemService( infService );
        li.inflate( R.layout.common_popup, this, true );

        tv_comment = (TextView) findViewById(R.id.TV_COMMENT);
        ib_ok = (ImageButton) findViewById(R.id.IB_OK);
        ib_cancel = (ImageButton) findViewById(R.id.IB_CANCEL);
        ib_ok.setVisibility(View.VISIBLE);
        ib_cancel.setVisibility(View.VISIBLE);
        
        String comment = getResources().getString(R.string.exitgame_popup_text);
        tv_comment.setText( comment );
        
        ib_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mGameTitleActivity.exitGame();
            }
        });
        
        ib_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden first, then the reference is cleared; the view itself stays in the
                // hierarchy as GONE.
                close();
                mGameTitleActivity.setExitTitlePopup(null);
            }
        });
        
    }
    

    /**
     * Closing is just a visibility change to GONE, which also frees the layout space; there is no
     * animation.
     */
    private void close() {
        setVisibility( View.GONE );
    }
}
