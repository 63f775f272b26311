/*
 * Loads lists of regex rules per root domain from a JSON config, and tells for a URL which
 * UrlPolicy applies and which tags are allowed or blocked. resolve strips the URL to a key and
 * short-circuits on a missing authority or a host in the blocked set. Otherwise it returns a
 * cached UrlCheckResult or computes one by running every rule of the URL's root domain. update
 * replaces the rules, empties the cache and saves the config to storage. Until rules have been
 * loaded once, computing a result throws UrlRuleException.
 */
package com.bytedance.sdk.openadsdk.webbridge;

import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resolves a {@link UrlPolicy} from an URL and keeps an LRU cache of the results.
 */
class UrlRules {
    private static short[] encoded = {8720, 8805, 8726, 6572, 2816, 2828, 2829, 2839, 2822, 2829, 2839, 1725, 1676,
            1695, 1694, 1672, 1741, 1678, 1666, 1667, 1675, 1668, 1674, 1688, 1695, 1676, 1689, 1668, 1666, 1667, 1694,
            1741, 1675, 1676, 1668, 1665, 1672, 1673, 1729, 1741, 1695, 1672, 1694, 1693, 1666, 1667, 1694, 1672, 1751,
            1741, 9933, 9948, 9929, 9929, 9944, 9935, 9939, 8119, 8098, 8127, 8101, 8096, 7633, 7638, 7643, 7636, 7629,
            7644, 7645, 7644, 7655, 7637, 7645, 7628, 7632, 7639, 7644, 7627, 9954, 9983, 9956, 9963, 9970, 9955, 9954,
            9955, 9944, 9962, 9954, 9971, 9967, 9960, 9955, 9972, 2466, 2455, 2432, 2463, 2459, 2433, 2433, 2459, 2461,
            2460, 2514, 2449, 2461, 2460, 2452, 2459, 2453, 2514, 2459, 2433, 2514, 2461, 2439, 2438, 2454, 2451, 2438,
            2455, 2454, 2515, 3445, 3449, 3451, 3384, 3444, 3439, 3426, 3443, 3442, 3447, 3448, 3445, 3443, 3384, 3455,
            3443, 3429, 3384, 3425, 3443, 3444, 3384, 3452, 3429, 3444, 3428, 3455, 3442, 3441, 3443, 3364, 3384, 3398,
            3443, 3428, 3451, 3455, 3429, 3429, 3455, 3449, 3448, 3413, 3449, 3448, 3440, 3455, 3441, 3384, 7317};
    /**
     * Keyed by the domain names in the config; looked up by the root domain derived from a URL's
     * authority.
     */
    private final Map<String, List<UrlRule>> rulesByHost;
    private final LruCache<String, UrlCheckResult> cache;
    private final String configName;
    /**
     * Set after the first load attempt, including one that hit a JSON error; volatile so resolving
     * threads see the write made by loadRules.
     */
    private volatile boolean loaded = false;
    private final RuleRegistryConfig.Storage storage;

    @WorkerThread
    private static UrlRule parseRule(JSONObject json) throws JSONException {
        final UrlRule rule = new UrlRule();
        rule.pattern = Pattern.compile(json.getString(decode(50, 57, 9917)));
        rule.policy = UrlPolicy.fromName(json.getString(decode(57, 62, 8144)));
        rule.allowList = new ArrayList<>();
        final JSONArray allowArr = json.optJSONArray(decode(62, 78, 7608));
        if (allowArr != null) {
            for (int j = 0; j < allowArr.length(); j++) {
                final String temp = allowArr.getString(j);
                rule.allowList.add(temp);
            }
        }
        rule.denyList = new ArrayList<>();
        final JSONArray denyArr = json.optJSONArray(decode(78, 94, 9863));
        if (denyArr != null) {
            for (int j = 0; j < denyArr.length(); j++) {
                final String temp = denyArr.getString(j);
                rule.denyList.add(temp);
            }
        }
        return rule;
    }

    /**
     * Throws until loadRules has run once; after that it returns null for a domain with no rules.
     */
    private List<UrlRule> getRules(String rootDomain) throws UrlRuleException {
        if (!loaded) {
            throw new UrlRuleException(decode(94, 124, 2546));
        }
        return rulesByHost.get(rootDomain);
    }

    private static final class UrlRule {
        List<String> allowList;
        List<String> denyList;
        Pattern pattern;
        UrlPolicy policy;
    }

    /**
     * Prefixes the config name with a decoded constant to form the storage key; load and save both
     * use it.
     */
    private static String cacheKey(String host) {
        return decode(124, 173, 3350) + host;
    }

    /**
     * Check an URL against all rules on the domain and apply the result to the cache.
     */
    @NonNull
    private UrlCheckResult computePolicy(String url) throws UrlRuleException {
        // An empty scheme or authority, or an authority that splits into fewer than two parts,
        // gives ALLOW without caching. A root domain with no rules returns the default result
        // (ALLOW, no tags), also uncached. Otherwise the tags of every matching rule are merged,
        // and the policy rises to the highest-ordered match, with ties going to the later rule.
        // That result is cached under the stripped URL.
        UrlCheckResult pair = new UrlCheckResult();
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String authority = uri.getAuthority();
        String host = rootDomain(authority);
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(authority) || host == null) {
            pair.policy = UrlPolicy.ALLOW;
            return pair;
        }

        List<UrlRule> rules = getRules(host);
        if (rules == null) {
            return pair;
        }
        for (UrlRule rule : rules) {
            // find matches anywhere in the URL, not only the whole string.
            if (rule.pattern.matcher(url).find()) {
                if (rule.policy.compareTo(pair.policy) >= 0) {
                    pair.policy = rule.policy;
                }
                pair.allowedTags.addAll(rule.allowList);
                pair.blockedTags.addAll(rule.denyList);
            }
        }
        cache.put(url, pair);
        return pair;
    }

    @NonNull
    UrlCheckResult resolve(String url, Set<String> blocked) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String authority = uri.getAuthority();
        String path = uri.getPath();
        // Rebuilds the URL from scheme, authority and path only, so query and fragment are not
        // part of the cache key; two URLs that differ only after "?" share one result.
        String keyUrl = new Uri.Builder()
                .scheme(scheme).authority(authority).path(path).toString();

        UrlCheckResult result = new UrlCheckResult();

        // This check runs before the blocked set and the cache, so a URL without an authority
        // always gets ALLOW.
        if (authority == null || authority.isEmpty()) {
            result.policy = UrlPolicy.ALLOW;
            return result;
        }

        for (String trusted : blocked) {
            // Matches an entry exactly, or as a suffix after a decoded one-char prefix. A match
            // returns BLOCK with no tags and skips both the cache and the rules.
            if (authority.equals(trusted) || authority.endsWith(decode(173, 174, 7355) + trusted)) {
                result.policy = UrlPolicy.BLOCK;
                return result;
            }
        }

        UrlCheckResult cached = cache.get(keyUrl);
        // On a cache miss this can throw UrlRuleException if no rules have been loaded yet.
        return cached != null ? cached : computePolicy(keyUrl);
    }

    // Reduces a host to its last two labels.
    private static String rootDomain(String host) {
        // Returns null for fewer than two parts and the host itself for exactly two. Otherwise it
        // joins the last two parts with a decoded separator; for example parts a, b, c give b and
        // c joined.
        if (host == null) {
            return null;
        }
        String[] nodes = host.split(decode(0, 3, 8779));
        if (nodes.length < 2) {
            return null;
        } else if (nodes.length == 2) {
            return host;
        } else {
            return nodes[nodes.length - 2] + decode(3, 4, 6530) + nodes[nodes.length - 1];
        }
    }

    @WorkerThread
    private void loadRules(JSONObject json) {
        // Clearing first makes a reload replace the old rules. On a JSON error, the domains parsed
        // so far stay.
        rulesByHost.clear();
        try {
            JSONObject rules = json.getJSONObject(decode(4, 11, 2915));
            for (Iterator<String> iterator = rules.keys(); iterator.hasNext(); ) {
                final String domain = iterator.next();
                final JSONArray entries = rules.getJSONArray(domain);
                // The list goes into the map before it is filled, so a JSON error partway through
                // a domain keeps the rules parsed before the error.
                List<UrlRule> domainRules = new LinkedList<>();
                rulesByHost.put(domain, domainRules);
                for (int i = 0; i < entries.length(); i++) {
                    final JSONObject rule = entries.getJSONObject(i);
                    domainRules.add(parseRule(rule));
                }
            }
        } catch (JSONException e) {
            DebugLog.error(decode(11, 50, 1773) + json.toString(), e);
        }
        loaded = true;
    }

    @WorkerThread
    UrlRules(@NonNull String configName,
             int maxWhiteList,
             @NonNull RuleRegistryConfig.Storage storage,
             @NonNull Executor executor,
             @Nullable JSONObject config) {
        this.rulesByHost = new ConcurrentHashMap<>();
        this.configName = configName;
        // A size of zero or less falls back to 16 entries.
        this.cache = maxWhiteList <= 0 ? new LruCache<String, UrlCheckResult>(16)
                : new LruCache<String, UrlCheckResult>(maxWhiteList);
        this.storage = storage;
        // Without a config, only a storage load is started and nothing is parsed in this
        // constructor, so loaded stays false here.
        if (config == null) {
            storage.load(cacheKey(configName), new RuleRegistryConfig.Storage.Listener() {
            });
            return;
        }

        update(config);
    }

    /**
     * Rules are reloaded before the cache is emptied, so no cached result from the old rules
     * survives. The raw config is then saved even if parsing stopped partway.
     */
    void update(JSONObject config) {
        loadRules(config);
        cache.evictAll();
        storage.save(cacheKey(configName), config.toString());
    }

    // XOR-decodes the slice [start, end) of encoded with the given key.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Starts as ALLOW with empty tag sets. A cached instance is returned to every caller that hits
     * the cache.
     */
    final static class UrlCheckResult {
        UrlPolicy policy = UrlPolicy.ALLOW;
        Set<String> allowedTags = new HashSet<>();
        Set<String> blockedTags = new HashSet<>();
    }

    static class UrlRuleException extends IllegalStateException {
        UrlRuleException(String s) {
            super(s);
        }
    }
}
