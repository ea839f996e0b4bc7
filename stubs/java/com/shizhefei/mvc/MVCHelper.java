// Stand-in for the MVC list helper's MVCHelper (com.shizhefei.mvc): drives a list from an
// IAsyncDataSource. refresh() asks the source for the first page and the adapter's data is
// replaced by it; scrolling to the end of the list, while the source hasMore(), asks for the
// next page, which is appended. Answers may come from any thread: they are handled on the
// main thread, and only the answer of the request under way is used.
package com.shizhefei.mvc;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.Toast;

public abstract class MVCHelper<DATA> {

	private final View contentView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IAsyncDataSource<DATA> dataSource;
	private IDataAdapter<DATA> adapter;
	private OnStateChangeListener<DATA> onStateChangeListener;
	/** 当前请求：新的刷新会取消它，它之前的回答不再使用 */
	private Sender sender;
	private RequestHandle requestHandle;

	protected MVCHelper(View contentView) {
		this.contentView = contentView;
	}

	/** Shows or hides the "refreshing" indicator of the concrete helper. */
	protected abstract void showRefreshing(boolean refreshing);

	public void setDataSource(IAsyncDataSource<DATA> dataSource) {
		this.dataSource = dataSource;
	}

	/** For a ListView content view. */
	public void setAdapter(IDataAdapter<DATA> adapter) {
		setAdapter(adapter, new ListViewHandler());
	}

	public void setAdapter(IDataAdapter<DATA> adapter, ViewHandler viewHandler) {
		this.adapter = adapter;
		viewHandler.setAdapter(contentView, adapter);
		viewHandler.setOnScrollBottom(contentView, new Runnable() {
			@Override
			public void run() {
				if (sender == null && dataSource != null && dataSource.hasMore()) {
					loadMore();
				}
			}
		});
	}

	public void setOnStateChangeListener(OnStateChangeListener<DATA> onStateChangeListener) {
		this.onStateChangeListener = onStateChangeListener;
	}

	public void refresh() {
		if (requestHandle != null && requestHandle.isRunning()) {
			requestHandle.cancel();
		}
		showRefreshing(true);
		if (onStateChangeListener != null) {
			onStateChangeListener.onStartRefresh(adapter);
		}
		start(true);
	}

	private void loadMore() {
		if (onStateChangeListener != null) {
			onStateChangeListener.onStartLoadMore(adapter);
		}
		start(false);
	}

	private void start(boolean isRefresh) {
		Sender s = new Sender(isRefresh);
		sender = s;
		requestHandle = null;
		try {
			requestHandle = isRefresh ? dataSource.refresh(s) : dataSource.loadMore(s);
		} catch (Exception e) {
			s.sendError(e);
		}
	}

	private class Sender implements ResponseSender<DATA> {
		private final boolean isRefresh;

		Sender(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		public void sendData(final DATA data) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!finish()) {
						return;
					}
					// 数据源在请求不成功时可能送来 null：适配器保持原样
					if (data != null) {
						adapter.notifyDataChanged(data, isRefresh);
					}
					if (onStateChangeListener != null) {
						if (isRefresh) {
							onStateChangeListener.onEndRefresh(adapter, data);
						} else {
							onStateChangeListener.onEndLoadMore(adapter, data);
						}
					}
				}
			});
		}

		@Override
		public void sendError(Exception exception) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (finish()) {
						Toast.makeText(contentView.getContext(), "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		/** Ends this request; false when a newer one has replaced it. */
		private boolean finish() {
			if (sender != this) {
				return false;
			}
			sender = null;
			requestHandle = null;
			if (isRefresh) {
				showRefreshing(false);
			}
			return true;
		}
	}

	/** The list (or grid) handler used by setAdapter(adapter); GridViewHandler is the same for a GridView. */
	public static class ListViewHandler implements ViewHandler {

		@Override
		public void setAdapter(View contentView, IDataAdapter<?> adapter) {
			((AbsListView) contentView).setAdapter((ListAdapter) adapter);
		}

		@Override
		public void setOnScrollBottom(View contentView, final Runnable onScrollBottom) {
			((AbsListView) contentView).setOnScrollListener(new AbsListView.OnScrollListener() {
				private int lastEnd = -1;
				private int lastTotal = -1;

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					int end = firstVisibleItem + visibleItemCount;
					// Only a list that moved or changed counts, so a failed load is not retried
					// at once on the next layout pass.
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
}
