/*
 * Callback through which a caller receives a MixedFragment or a LessonFragment instance.
 */
package com.renvevan.uiapp.ui.topic.topic_interface

import com.renvevan.uiapp.ui.topic.LessonFragment
import com.renvevan.uiapp.ui.topic.MixedFragment

interface TopicListener {
    fun onMixedFragment(mixedFragment: MixedFragment)
    fun onLessonFragment(lessonFragment: LessonFragment)
}
