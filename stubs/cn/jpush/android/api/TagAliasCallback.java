// Stand-in for the push service's tag/alias callback (cn.jpush.android.api.TagAliasCallback): the
// answer to JPushInterface.setTags; code 0 means the tags are set.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
