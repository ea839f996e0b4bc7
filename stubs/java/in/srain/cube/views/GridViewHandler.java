// Stand-in for the cube views' GridViewHandler (in.srain.cube.views): the MVC list helper's
// view handler for a GridView content view. It puts the adapter on the grid and reports when
// the grid is moved so that its last item shows, which makes the helper load more.
package in.srain.cube.views;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.shizhefei.mvc.IDataAdapter;
import com.shizhefei.mvc.ViewHandler;

public class GridViewHandler implements ViewHandler {

	@Override
	public void setAdapter(View contentView, IDataAdapter<?> adapter) {
		((GridView) contentView).setAdapter((ListAdapter) adapter);
	}

	@Override
	public void setOnScrollBottom(View contentView, final Runnable onScrollBottom) {
		((GridView) contentView).setOnScrollListener(new AbsListView.OnScrollListener() {
			private int lastEnd = -1;
			private int lastTotal = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int end = firstVisibleItem + visibleItemCount;
				// 只在表格移动或数据变化后判断，加载失败时不会在下一次布局时立刻重试
				boolean changed = end != lastEnd || totalItemCount != lastTotal;
				lastEnd = end;
				lastTotal = totalItemCount;
				if (changed && totalItemCount > 0 && end >= totalItemCount) {
					onScrollBottom.run();
				}
			}
		});
	}
}
