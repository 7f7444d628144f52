package com.app.pilvimappi.ui.details

data class DetailsViewState(val todoVal: Int)
