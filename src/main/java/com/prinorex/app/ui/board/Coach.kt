package com.prinorex.app.ui.board

import prinorex.engine.SeamWord

/** Coach state: current step, solved flag, optional trap word and the seam word. */
internal data class Coach(val step: Int, val solved: Boolean, val trapWord: String?, val seam: SeamWord)
