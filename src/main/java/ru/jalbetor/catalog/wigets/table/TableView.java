package ru.jalbetor.catalog.wigets.table;

import android.content.Context;
import android.graphics.Canvas;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A virtual table. Only cells inside the parent's viewport (parentScrollX/Y plus parent size) are
 * attached. Scrolling is owned by the parent, which reports it through onScrollXChange and
 * onScrollYChange.
 */
public class TableView extends ViewGroup {

    public static final float TABLET_COLUMN_K = 0.244f;
    public static final float TABLET_COLUMN_FIRST_K = 0.159f;

    //[col][row]
    private View[][] views;//item вьюшки в адаптере
    /**
     * Indexed [col][row], like views.
     */
    private int[][] viewTypes;//типы элементоы строки
    private final SparseArray<List<View>> viewBuffer = new SparseArray<>();//буффер для повторного использования вьюшек с одним типом
    private final Set<View> viewsListTitles = new HashSet<>();//View заголовков строк
    private final Set<View> viewsListProduct = new HashSet<>();//View заголовков столбцов

    private TableAdapter tableAdapter = null;
    private int adapterSize = 0;
    private int columnsCount = 0;

    private int parentWidth = 0;
    private int parentHeight =0;
    private int parentScrollX = 0;
    private int parentScrollY =0;

    private int scrollableHeight;

    public int getScrollableHeight() {
        return scrollableHeight;
    }

    public void setScrollableHeight(int scrollableHeight) {
        this.scrollableHeight = scrollableHeight;
    }

    private int[] rowStartsX = null;//[row] начальная позиция рядов по вертикали
    private int[] rowHeight = null;//[row] информация о высоте рядов
    private int[][] rowItemWidth = null;//[column][row] информация о ширине элементов
    private int[] rowItemCount = null;//[row] информация о количестве столбцов в строке


    private int allHeight = 0;//общая высота
    private int allWidth = 0;//общая ширина

    //Конструкторы
    public TableView(Context context) {
        super(context);
    }


    //-----------------API--------------------

    //устанавливает ширину и высоту
    public void onDimensionChange(int parentW, int parentH){
        // Zero sizes are ignored, and nothing is recomputed unless a nonzero dimension actually
        // changed.
        if ((parentWidth == parentW || parentW == 0) && (parentHeight == parentH || parentH == 0)) {
            return;
        }
        if (parentW != 0) parentWidth = parentW;
        if (parentH != 0) parentHeight = parentH;
        calculateChildDimension();
        invalidateVirtualView();
    }

    //устанавливает скролл по X
    public void onScrollXChange(int scrollX){
        parentScrollX = scrollX;
        invalidateVirtualView();
    }

    //устанавливает скролл по Y
    public void onScrollYChange(int scrollY){
        parentScrollY = scrollY;
        invalidateVirtualView();
    }

    //записывает адаптер в TableView и устанавливает размеры вьюшек
    public void setAdapter(TableAdapter tAdapter){
        tableAdapter = tAdapter;
        // Old state is cleared before initState, and calculateChildDimension needs the arrays
        // initState creates. A null adapter leaves an empty table.
        clearOldState();
        initState();
        calculateChildDimension();

        invalidateVirtualView();
        ViewParent p = getParent();
        if (p != null) {
            // The total size changed, so the parent must re-measure its scroll range.
            p.requestLayout();
        }
    }

    //---------------Вычисление размеров--------------------

    public void calculateChildDimension(){
        calculateChildDimensionPhone();
    }

    //Рассчитает ширину и высоту всех вьюшек (для телефонных отчетов)
    public void calculateChildDimensionPhone(){

        //вычисляем количество колонок которые появляются уже с первого столбца
        int columnsAdditional = columnsCount!=0?getVisibleColumns(columnsCount-1):1;

        //заоплняем поля класса
        allWidth = parentWidth/columnsAdditional*columnsCount;
        allHeight = 0;
        for (int row = 0; row < adapterSize; row++) {
            rowStartsX[row] = allHeight;
            //todo: не уверен что таблицы со строчками разной высоты вообще будут смотреться еще когда - нить.
            rowHeight[row] = tableAdapter.getRow(row).getHeight();
            rowItemCount[row] = tableAdapter.getRow(row).getSize();
            allHeight += rowHeight[row];
            // Every row's getSize() must not exceed getColumns(), because the arrays are sized by
            // it in initState. Otherwise indexing throws.
            for (int col = 0; col < rowItemCount[row]; col++) {
                // Each item gets an equal share of allWidth by its own row's count, so a one-item
                // row spans the full width.
                rowItemWidth[col][row] = allWidth / rowItemCount[row];
            }
            columnsCount = Math.max(columnsCount, rowItemCount[row]);
        }

    }

    //Рассчитает ширину и высоту всех вьюшек (для планшетных отчетов)
    public void calculateChildDimensionTablet(){
        int columnsAdditional = columnsCount==0?1:columnsCount;

        //заполняем поля класса
        allWidth = (int)(parentWidth * TABLET_COLUMN_K *(columnsAdditional-1) + parentWidth * TABLET_COLUMN_FIRST_K);
        allHeight = 0;
        for (int row = 0; row < adapterSize; row++) {
            rowStartsX[row] = allHeight;
            //todo: не уверен что таблицы со строчками разной высоты вообще будут смотреться еще когда - нить.
            rowHeight[row] = tableAdapter.getRow(row).getHeight();
            rowItemCount[row] = tableAdapter.getRow(row).getSize();
            allHeight += rowHeight[row];
            for (int col = 0; col < rowItemCount[row]; col++) {
                if(rowItemCount[row] == 1){
                    rowItemWidth[col][row] = allWidth;
                }else {
                    // The first column gets whatever the others leave, here about 891-732=159, so
                    // the row sums to allWidth.
                    rowItemWidth[col][row] = col == 0 ? (int) (allWidth - parentWidth * TABLET_COLUMN_K * (columnsAdditional-1)) : (int) (parentWidth * TABLET_COLUMN_K);
                }
            }
            columnsCount = Math.max(columnsCount, rowItemCount[row]);
        }
    }

    //Чистит все поля таблицы при установке нового адаптера
    public void clearOldState(){
        this.removeAllViews();
        adapterSize = 0;
        columnsCount = 0;
        rowStartsX = new int[0];
        rowHeight = new int[0];
        rowItemWidth = new int[0][0];
        rowItemCount = new int[0];
        allHeight = 0;
        allWidth = 0;
        views = new View[0][0];
        viewTypes = new int[0][0];
        viewBuffer.clear();
        viewsListTitles.clear();
        viewsListProduct.clear();
    }

    //Инициализация поля таблицы при установке нового адаптера
    public void initState(){
        //инициализация размера адаптера
        adapterSize = tableAdapter == null ? 0 : tableAdapter.getSize();

        //инициализация максимального размера строки адаптера
        columnsCount = tableAdapter == null ? 0 : tableAdapter.getColumns();

        //создание таблиц, значения в них будут перезаписываться в calculateChildDimension
        rowStartsX = new int[adapterSize];
        rowHeight = new int[adapterSize];
        rowItemWidth = new int[columnsCount][adapterSize];
        rowItemCount = new int[adapterSize];
        allHeight = 0;
        allWidth = 0;
        views = new View[columnsCount][adapterSize];
        viewTypes = new int[columnsCount][adapterSize];

        //чистим буффер
        viewBuffer.clear();
        viewsListTitles.clear();
        viewsListProduct.clear();

        //заполняем матрицу типов элементов адаптера
        for (int row = 0; row < adapterSize; row++) {
            for (int col = 0; col < tableAdapter.getRow(row).getSize(); col++) {
                viewTypes[col][row] = tableAdapter.getRow(row).getViewType(col);
            }
        }
    }

    //------------------На базе общему ViewGroup--------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int myHeight = resolveSize(allHeight, heightMeasureSpec);
        for (int row = 0; row < adapterSize; row++) {
            Row rowObject = tableAdapter.getRow(row);
            for (int col = 0; col < rowItemCount[row]; col++) {
                if (views[col][row] != null) {
                    int iw = rowItemWidth[col][row];
                    int ih = rowObject.getHeight();
                    int ww = MeasureSpec.makeMeasureSpec(iw, MeasureSpec.EXACTLY);
                    int hh = MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY);
                    views[col][row].measure(ww, hh);
                }
            }
        }
        // The width is at least the parent's, so a narrow table still fills the viewport.
        setMeasuredDimension(Math.max(allWidth, parentWidth), myHeight);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int row = 0; row < adapterSize; row++) {
            int left = 0;
            for (int col = 0; col < rowItemCount[row]; col++) {
                if (views[col][row] != null) {
                    views[col][row].layout(
                            left,
                            rowStartsX[row],
                            left + views[col][row].getMeasuredWidth(),
                                    rowStartsX[row] + views[col][row].getMeasuredHeight()
                    );
                }
                // `left` advances even for detached cells, so every cell keeps its horizontal
                // slot.
                left += rowItemWidth[col][row];
            }
        }
    }

    //создаёт видимые вьюшки, убирает в буффер невидимые и сдвигает заголовки (колонка 0 и строка 0) вслед за скроллом
    public void invalidateVirtualView() {
        // No child is created until the viewport size is known.
        if (parentWidth == 0 || parentHeight == 0) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int row = 0; row < adapterSize; row++) {
            int finalY = parentScrollY + parentHeight;


            int fx = parentScrollX + parentWidth;
            int left = 0;
            for (int col = 0; col < rowItemCount[row]; col++) {
                // Row 0 and column 0 are never hidden, so headers stay attached. A column's start
                // is taken as width*col, which matches `left` only while a row's items share one
                // width, as calculateChildDimensionPhone gives.
                if (
                        (row > 0 && (rowStartsX[row] > finalY || (rowStartsX[row] + rowHeight[row]) < parentScrollY)) ||
                                (col > 0 && (rowItemWidth[col][row] * (col) > fx || (rowItemWidth[col][row] * col + rowItemWidth[col][row]) < parentScrollX))
                ) {
                    //Скрываем элемент
                    if (views[col][row] != null) {
                        // The view goes to the buffer before removal and is cleared from both
                        // header sets, so it can't be drawn again as a header after reuse.
                        putViewToBuffer(views[col][row], viewTypes[col][row]);
                        removeView(views[col][row]);
                        viewsListTitles.remove(views[col][row]);
                        viewsListProduct.remove(views[col][row]);
                        // A reused view must not carry the pinned column's or header row's offset.
                        views[col][row].setTranslationX(0);
                        views[col][row].setTranslationY(0);
                        views[col][row] = null;
                    }
                } else {
                    //Показываем элемент
                    if (views[col][row] == null) {
                        View reusedVIew = getViewFromBuffer(viewTypes[col][row]);
                        views[col][row] = reusedVIew;
                        //Создаем вьюху или заполняем взятую из буффера
                        views[col][row] = tableAdapter.getRow(row).getView(col, inflater, views[col][row], this);
                        if (views[col][row].getParent() == null) {
                            addView(views[col][row]);
                            if (col == 0) viewsListTitles.add(views[col][row]);
                            if (row == 0) viewsListProduct.add(views[col][row]);
                        }

                        // The view is measured and placed at once so it appears without waiting
                        // for a layout pass.
                        int ww = MeasureSpec.makeMeasureSpec(rowItemWidth[col][row], MeasureSpec.EXACTLY);
                        int hh = MeasureSpec.makeMeasureSpec(rowHeight[row], MeasureSpec.EXACTLY);
                        views[col][row].measure(ww, hh);
                        views[col][row].layout(
                                left,
                                rowStartsX[row],
                                left + views[col][row].getMeasuredWidth(),
                                rowStartsX[row] + views[col][row].getMeasuredHeight());
                    }
                }
                if (col == 0) {
                    if (views[col][row] != null) {
                        // The first column is pinned by shifting it right by the horizontal
                        // scroll.
                        views[col][row].setTranslationX((float) this.parentScrollX);
                    }
                }
                if (row == 0) {
                    if (views[col][row] != null) {

                        // The header row stays put until scrolling passes scrollableHeight, then
                        // follows by the excess. With scrollableHeight 200 and scrollY 350 it
                        // moves down 150.
                        if (this.parentScrollY > getScrollableHeight()) {
                            views[col][row].setTranslationY(this.parentScrollY - getScrollableHeight());
                        } else {
                            views[col][row].setTranslationY(0);
                        }

                    }
                }

                left += rowItemWidth[col][row];
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Headers are drawn a second time after all children so they cover the cells scrolled
        // beneath them. The corner cell comes last, over both.
        super.dispatchDraw(canvas);
        //крайний ряд колонок рисуем в последнюю очередь, чтобы он оказался на переднем плане
        for (View view : viewsListTitles) {
            if (view.getParent() != null) {//? не уверен что это понадобится
                drawChild (canvas, view, getDrawingTime());
            }
        }
        for (View view : viewsListProduct) {
            if (view.getParent() != null) {//? не уверен что это понадобится
                drawChild (canvas, view, getDrawingTime());
            }
        }
        //угл в последнюю очередь
        if (views!=null && views.length>0 && views[0].length>0 && views[0][0]!=null){
            drawChild (canvas, views[0][0], getDrawingTime());
        }
    }

    //-------------Работа с буффером вью----------------

    //положить вьюшку в буффер для повторного использования
    private void putViewToBuffer(View view, int type) {
        // Views are pooled by view type, so a reused view always matches the layout the adapter
        // expects.
        List<View> viewsByType = viewBuffer.get(type);
        if (viewsByType == null) {
            viewsByType = new ArrayList<>();
            viewBuffer.put(type, viewsByType);
        }
        viewsByType.add(view);
    }

    //получить view по типу
    private View getViewFromBuffer(int type) {
        // Returns null when the pool for this type is empty.
        List<View> viewsByType = viewBuffer.get(type);
        if (viewsByType != null && viewsByType.size() > 0) {
            View element = viewsByType.get(0);
            viewsByType.remove(element);
            return element;
        } else {
            return null;
        }
    }

    /**
     * Gives how many columns share the screen width: columns+1, capped at 4. Callers pass
     * columnsCount-1, so 1→1, 2→2, 3→3, 4 or more→4.
     */
    public static int getVisibleColumns(int columns) {
        if (columns >= 3) {
            return 4;
        } else {
            return columns+1;
        }
    }



}
