/*
 * List row for one instruction: its name on the main line and a summary of size, extension, date
 * and language below it. Clicks anywhere on the row go to the listener set by the caller, and are
 * ignored while none is set.
 */
package ru.jalbetor.catalog.listitems.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.jalbetor.catalog.R;
import ru.jalbetor.catalog.listitems.BaseViewHolder;
import ru.jalbetor.catalog.model.support.Instruction;

public class ItemInstruction implements SupportListItem, View.OnClickListener {
    private final Instruction mInstruction;

    private View.OnClickListener mOnClickListener;

    public ItemInstruction(Instruction instruction) {
        mInstruction = instruction;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_support_instruction, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.text.setText(mInstruction.name);
        viewHolder.subText.setText(getSubText(mInstruction));
        // Reset on each bind so a recycled row forwards clicks to this instruction.
        convertView.setOnClickListener(this);
        return convertView;
    }

    /**
     * Joins size, extension and date with spaces and wraps the language in parentheses, so values
     * A, B, C and D give "A B C (D)"; a null field is appended as the word null.
     */
    private String getSubText(Instruction instruction) {
        final StringBuilder s = new StringBuilder();
        s.append(instruction.size).append(' ').
                append(instruction.ext).append(' ').
                append(instruction.date).append(' ').
                append('(').append(instruction.language).append(')');
        return s.toString();
    }

    @Override
    public long getId() {
        return ITEM_INSTRUCTION;
    }

    @Override
    public int getViewType() {
        return ITEM_INSTRUCTION;
    }

    @Override
    public void onClick(View v) {
        if (mOnClickListener == null)
            return;
        mOnClickListener.onClick(v);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Adds the sub-line view to the text view that BaseViewHolder finds, so both lines are looked
     * up once per inflated row.
     */
    private static class ViewHolder extends BaseViewHolder {
        TextView subText;

        public ViewHolder(View view) {
            super(view);
            subText = view.findViewById(R.id.sub_text);
        }
    }
}
