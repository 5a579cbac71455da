/*
 * Declares model operations for loading settings and running a filtered search; both return void
 * and take a callback parameter.
 */
package zendesk.support.guide;

import bd.f_2;

import java.util.List;

public interface HelpCenterMvp$Model {
    void getSettings(f_2 callback);

    void search(List<Long> categoryIds, List<Long> sectionIds, String query, String[] labels, f_2 callback);
}
