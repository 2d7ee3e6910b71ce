/*
 * Stand-in for the achartengine charting library, which no registry serves. It keeps the series it
 * is handed and draws them plainly as a line; it is no chart renderer.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.LinearLayout;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(context);
		mDataset = dataset;
		mRenderer = renderer;
		setMinimumHeight((int) (200 * context.getResources().getDisplayMetrics().density));
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getMinimumHeight()));
	}

	/** Each series as a line across the view, filled below where its renderer asks for it. */
	@Override
	protected void onDraw(Canvas canvas) {
		int[] margins = mRenderer.getMargins();
		float left = margins[1];
		float top = margins[0];
		float width = getWidth() - margins[1] - margins[3];
		float height = getHeight() - margins[0] - margins[2];
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			TimeSeries series = mDataset.getSeriesAt(s);
			int count = series.getItemCount();
			if (count == 0 || width <= 0 || height <= 0) {
				continue;
			}
			double minY = Double.isNaN(mRenderer.getYAxisMin()) ? series.getMinY() : mRenderer.getYAxisMin();
			double maxY = Double.isNaN(mRenderer.getYAxisMax()) ? series.getMaxY() : mRenderer.getYAxisMax();
			double spanY = maxY > minY ? maxY - minY : 1;
			double minX = series.getX(0);
			double spanX = count > 1 ? series.getX(count - 1) - minX : 1;
			Path line = new Path();
			for (int i = 0; i < count; i++) {
				float x = left + (float) ((series.getX(i) - minX) / spanX * width);
				float y = top + height - (float) ((series.getY(i) - minY) / spanY * height);
				if (i == 0) {
					line.moveTo(x, y);
				} else {
					line.lineTo(x, y);
				}
			}
			XYSeriesRenderer renderer = mRenderer.getSeriesRendererAt(s);
			if (renderer.isFillBelowLine()) {
				Path fill = new Path(line);
				fill.lineTo(left + width, top + height);
				fill.lineTo(left, top + height);
				fill.close();
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(renderer.getFillBelowLineColor());
				canvas.drawPath(fill, mPaint);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(renderer.getColor());
			mPaint.setStrokeWidth(renderer.getLineWidth());
			canvas.drawPath(line, mPaint);
		}
	}
}
