package com.welrivo.xxp.ui.lqyc
