/*
 * Declares article-loading operations, by category and section id lists or for a single section;
 * both take labels and a callback parameter.
 */
package zendesk.support.guide;

import bd.f_2;

import java.util.List;

import zendesk.support.SectionItem;

public interface HelpMvp$Model {
    void getArticles(List<Long> categoryIds, List<Long> sectionIds, String[] labels, f_2 callback);
    void getArticlesForSection(SectionItem section, String[] labels, f_2 callback);
}
