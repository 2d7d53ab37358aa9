/*
 * Builds the short message repository from a remote data source and a context-bound local data
 * source; the recipient screen and the grade page get their repository through this one method.
 */
package com.eltelix.edu.teacher.shortmsg;

import android.content.Context;

import com.eltelix.edu.teacher.shortmsg.data.source.ShortMsgRepository;
import com.eltelix.edu.teacher.shortmsg.data.source.local.ShortMsgLocalDataSource;
import com.eltelix.edu.teacher.shortmsg.data.source.remote.ShortMsgRemoteDataSource;

/**
 * 短信模块依赖提供类
 */
public class ShortMsgInjection {

    public static ShortMsgRepository provideShortMsgRepository(Context context) {
        // 返回信息仓库初始化
        return ShortMsgRepository.getInstance(ShortMsgRemoteDataSource.getInstance(),
                ShortMsgLocalDataSource.getInstance(context));
    }
}
