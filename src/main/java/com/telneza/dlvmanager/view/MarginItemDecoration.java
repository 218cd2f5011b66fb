/*
 * Spaces RecyclerView items so the outer ends of the list get the full margin while neighbouring
 * items split the gap between them, half on each side. Mode 0 applies this along a horizontal row
 * and mode 1 along a vertical column; in both modes the cross-axis sides get the full space.
 */
package com.telneza.dlvmanager.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MarginItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Full margin size; the halves are taken with integer division.
     */
    private int space;
    /**
     * 0 for a horizontal row, 1 for a vertical column; any other value makes getItemOffsets throw.
     */
    private int orientationMode;


    public MarginItemDecoration(int space,int orientationMode){
        this.space=space;
        this.orientationMode=orientationMode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        switch (orientationMode) {
            // With space 16: the first item gets left 16 and right 8, middle items 8 on each side,
            // and the last item left 8 and right 16, so every shared gap is 8+8=16. With an odd
            // space such as 5, shared gaps shrink to 2+2=4.
            case 0: {
                outRect.top = outRect.bottom = space;

                // A list with a single item matches this first branch, so its far side gets only
                // half the space.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = space;
                    outRect.right = space/2;
                } else if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = space;
                    outRect.left = outRect.right/2;
                } else {
                    outRect.left = space/2;
                    outRect.right = space/2;
                }
                return;
            }

            // Same rule rotated: the first item gets the full top, the last the full bottom, and
            // shared gaps are split in half.
            case 1: {
                outRect.right = outRect.left = space;

                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = space;
                    outRect.bottom = outRect.top/2;
                } else if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.top = space/2;
                    outRect.bottom = space;
                } else {
                    outRect.top = space/2;
                    outRect.bottom =space/2;
                }
                return;
            }

            // The mode is checked only here, so the error surfaces during layout rather than at
            // construction.
            default: {
                throw new IllegalStateException("There is no such orientation mode. Please, choose from OrientationMode.HORIZONTAL or OrientationMode.VERTICAL values. Or choose nothing to default OrientationMode.VERTICAL value.");
            }
        }


    }




}
