package com.fenritor.bluetooth.survey.ui.fragment

/** 功能网格项点击：执行 [FunctionItem.action]。 */
internal val onGridItemClick: (FunctionItem) -> Unit =
        object : Function1<FunctionItem, Unit> {
            // Any exception thrown by action propagates to whoever handles the grid click.
            override fun invoke(item: FunctionItem) {
                item.action()
            }
        }
