/*
 * Host callbacks through which the lesson fragments pass a fragment instance up to their context.
 */
package com.renvevan.uiapp.ui.lessons_html

interface LessonGrammarListener {
    fun onListLessonsGrammarFragment(listLessonsGrammarFragment: ListLessonsGrammarFragment)

    fun onViewLessonsGrammarFragment(viewLessonsGrammarFragment: ViewLessonsGrammarFragment)
}
