package com.velnevik.siruab_android_2018.customersupport.qaSupport

import com.velnevik.siruab_android_2018.R
import com.velnevik.siruab_android_2018.customersupport.viewmodels.SupportQAViewModel

/**
 * The reply text: the same text box as the QA notes, kept in the view model as the reply, which
 * QaSendFragment submits.
 */
class QaReplyFragment : QaNotesFragment() {
    override val hint = R.string.qa_reply_hint
    override fun text(model: SupportQAViewModel) = model.getReply()
    override fun keep(model: SupportQAViewModel, text: String) = model.setReply(text)
}
