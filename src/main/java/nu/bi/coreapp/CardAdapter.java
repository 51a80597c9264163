/*
 * Builds every list item from the content_card layout, styles its CardView with cardNode's style,
 * and wraps it in an ItemHolder bound to cardNode; listNode goes to the base adapter as its data.
 */
package nu.bi.coreapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import nu.bi.coreapp.layoutnodes.CardNode;

public final class CardAdapter extends RecyclerViewAdapter {
    public final CardNode cardNode;

    public CardAdapter(CardNode listNode, CardNode cardNode) {
        super(listNode);

        this.cardNode = cardNode;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_card, parent, false);

        CardView cv = view.findViewById(R.id.card_content);
        // Every card gets the one style from cardNode, whatever viewType is.
        cardNode.getStyle().apply(cv);

        return new ItemHolder(view, cardNode);
    }
}
