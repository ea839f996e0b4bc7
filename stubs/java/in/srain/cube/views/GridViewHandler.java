// Stand-in for the cube views' GridViewHandler (in.srain.cube.views): the MVC list helper's
// view handler for a GridView content view. It puts the adapter on the grid and reports when
// the grid is moved so that its last item shows, which makes the helper load more.
package in.srain.cube.views;

import com.shizhefei.mvc.MVCHelper;

public class GridViewHandler extends MVCHelper.ListViewHandler {
}
