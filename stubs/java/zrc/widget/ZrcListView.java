// Stand-in for the zrc pull-to-refresh list's ZrcListView (zrc.widget): a ListView with
// pull-to-refresh and load-more. Pulling the list down from its top past the header's height
// and letting go, or calling refresh(), shows the header and calls the refresh listener; the
// caller ends it with setRefreshSuccess(), or setRefreshSuccess(text), which the header shows
// for a moment. After startLoadMore(), moving the list to its last item shows the footer and
// calls the load-more listener; setLoadMoreSuccess() ends that load, stopLoadMore() turns
// load-more off (refresh() does too, until the caller starts it again). Header and footer
// draw in a band of padding kept free at the top or bottom of the list while they show.
package zrc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

public class ZrcListView extends ListView {

	public interface OnStartListener {
		void onStart();
	}

	public interface OnItemClickListener {
		void onItemClick(ZrcListView parent, View view, int position, long id);
	}

	private static final int HEAD_NONE = 0;
	private static final int HEAD_PULL = 1; // 下拉中，不够距离
	private static final int HEAD_RELEASE = 2; // 松开即刷新
	private static final int HEAD_REFRESHING = 3;
	private static final int HEAD_RESULT = 4; // 显示刷新结果
	private static final int RESULT_SHOW_TIME = 800;

	private SimpleHeader header;
	private SimpleFooter footer;
	private OnStartListener onRefreshStartListener;
	private OnStartListener onLoadMoreStartListener;
	private int topInAnim;
	private int bottomInAnim;
	private int headState = HEAD_NONE;
	private String resultText;
	private boolean loadMoreOn;
	private boolean loadingMore;
	private float downY = -1;
	private int lastFirst = -1;
	private int lastEnd = -1;
	private int lastTotal = -1;
	private int basePaddingTop;
	private int basePaddingBottom;

	private final Runnable hideResult = new Runnable() {
		@Override
		public void run() {
			setHeadState(HEAD_NONE);
		}
	};

	private final Runnable updateBands = new Runnable() {
		@Override
		public void run() {
			updateBands();
		}
	};

	public ZrcListView(Context context) {
		this(context, null);
	}

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		basePaddingTop = getPaddingTop();
		basePaddingBottom = getPaddingBottom();
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				onListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	public void setHeadable(SimpleHeader header) {
		this.header = header;
		updateBands();
	}

	public void setFootable(SimpleFooter footer) {
		this.footer = footer;
		updateBands();
	}

	public void setItemAnimForTopIn(int animResId) {
		topInAnim = animResId;
	}

	public void setItemAnimForBottomIn(int animResId) {
		bottomInAnim = animResId;
	}

	public void setOnRefreshStartListener(OnStartListener listener) {
		onRefreshStartListener = listener;
	}

	public void setOnLoadMoreStartListener(OnStartListener listener) {
		onLoadMoreStartListener = listener;
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(ZrcListView.this, view, position, id);
			}
		});
	}

	/** Shows the header as refreshing and calls the refresh listener. */
	public void refresh() {
		loadMoreOn = false;
		loadingMore = false;
		lastEnd = -1;
		setHeadState(HEAD_REFRESHING);
		if (onRefreshStartListener != null) {
			onRefreshStartListener.onStart();
		}
	}

	/** Ends the refresh; the header hides at once. */
	public void setRefreshSuccess() {
		setHeadState(HEAD_NONE);
	}

	/** Ends the refresh; the header shows text for a moment. */
	public void setRefreshSuccess(String text) {
		resultText = text;
		setHeadState(HEAD_RESULT);
		postDelayed(hideResult, RESULT_SHOW_TIME);
	}

	/** Turns load-more on: reaching the last item calls the load-more listener. */
	public void startLoadMore() {
		loadMoreOn = true;
		lastEnd = -1;
	}

	/** Ends the load under way; load-more stays on. */
	public void setLoadMoreSuccess() {
		loadingMore = false;
		updateBands();
	}

	public void stopLoadMore() {
		loadMoreOn = false;
		loadingMore = false;
		updateBands();
	}

	private void onListScroll(int first, int visible, int total) {
		int end = first + visible;
		// 只是滚动（数据没变）时给新露出的项加动画
		if (total == lastTotal && visible > 0) {
			if (topInAnim != 0 && first < lastFirst) {
				getChildAt(0).startAnimation(AnimationUtils.loadAnimation(getContext(), topInAnim));
			}
			if (bottomInAnim != 0 && end > lastEnd) {
				getChildAt(visible - 1).startAnimation(AnimationUtils.loadAnimation(getContext(), bottomInAnim));
			}
		}
		// Only a list that moved or changed counts, so a failed load is not retried at once.
		boolean changed = end != lastEnd || total != lastTotal;
		lastFirst = first;
		lastEnd = end;
		lastTotal = total;
		if (changed && loadMoreOn && !loadingMore && total > 0 && end >= total) {
			loadingMore = true;
			// 滚动回调可能在布局过程中，边距留到之后再改
			post(updateBands);
			if (onLoadMoreStartListener != null) {
				onLoadMoreStartListener.onStart();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header != null && headState != HEAD_REFRESHING) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (downY >= 0 && ev.getY() > downY) {
					setHeadState(ev.getY() - downY > header.getHeight() * 1.5f ? HEAD_RELEASE : HEAD_PULL);
				} else {
					// Pulling starts from the lowest point reached while the list is at its top.
					if (headState == HEAD_PULL || headState == HEAD_RELEASE) {
						setHeadState(HEAD_NONE);
					}
					downY = isAtTop() ? ev.getY() : -1;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && headState == HEAD_RELEASE) {
					refresh();
				} else if (headState == HEAD_PULL || headState == HEAD_RELEASE) {
					setHeadState(HEAD_NONE);
				}
				downY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void setHeadState(int state) {
		removeCallbacks(hideResult);
		headState = state;
		updateBands();
	}

	/** Keeps room for the header and footer while they show. */
	private void updateBands() {
		int top = basePaddingTop + (header != null && headState != HEAD_NONE ? header.getHeight() : 0);
		int bottom = basePaddingBottom + (footer != null && loadingMore ? footer.getHeight() : 0);
		if (top != getPaddingTop() || bottom != getPaddingBottom()) {
			setPadding(getPaddingLeft(), top, getPaddingRight(), bottom);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (header != null && headState != HEAD_NONE) {
			header.draw(canvas, 0, basePaddingTop, getWidth(), headText());
		}
		if (footer != null && loadingMore) {
			footer.draw(canvas, 0, getHeight() - basePaddingBottom - footer.getHeight(), getWidth(), "正在加载...");
		}
	}

	private String headText() {
		switch (headState) {
		case HEAD_PULL:
			return "下拉刷新";
		case HEAD_RELEASE:
			return "松开刷新";
		case HEAD_REFRESHING:
			return "正在刷新...";
		default:
			return resultText;
		}
	}
}
