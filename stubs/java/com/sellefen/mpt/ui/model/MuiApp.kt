// Stand-in for the host program's application object (com.sellefen.mpt.ui.model), which is not
// available here: it only carries the theme.
package com.sellefen.mpt.ui.model

import com.sellefen.widget.theme.Theme

class MuiApp(val theme: Theme = Theme())
