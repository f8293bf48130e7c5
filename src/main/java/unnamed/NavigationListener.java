package unnamed;

/**
 * A page of the demographic survey that draws the survey's page buttons: DemographicInfoFragment
 * tells the shown page how many pages there are, how far the user has got and which is current.
 */
public interface NavigationListener {
    void showNavigation(int totalPage, int furthest, int currentPage);
}
