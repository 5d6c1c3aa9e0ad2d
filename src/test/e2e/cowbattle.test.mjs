// The jobs of ../shared/JOBS.md, played in one real server by bots; the tests run in order and share
// its state: a first start with a game on the Cow kit, then a restart with more kits for a full game.
import { test, before, after } from 'node:test'
import assert from 'node:assert/strict'
import fs from 'node:fs'
import { Vec3 } from 'vec3'
import * as h from './harness.mjs'

const yml = (f) => fs.readFileSync(h.data(f), 'utf8')
const stats = (b) => yml(`players/${h.uuid(b)}.yml`)
const at = (b, x) => b.entity.position.distanceTo(new Vec3(x, 4, 0.5)) < 0.7
const tp = async (b, x) => { await h.run(`tp ${b.username} ${x} 4 0`); await h.until(() => at(b, x + 0.5) && b.blockAt(b.entity.position.offset(0, -1, 2)), `${b.username} at ${x}`) }
const sidebar = (b) => b.scoreboard.sidebar ? [b.scoreboard.sidebar.title, ...b.scoreboard.sidebar.items.map((i) => i.name)].join('|').replace(/§./g, '') : ''
const items = (b) => b.inventory.items().map((i) => `${i.name}x${i.count}`).sort().join(',')
const selector = (b) => h.until(() => b.currentWindow?.title?.includes('Kit Selector') && b.currentWindow.containerItems().length && b.currentWindow, 'kit selector')
const seenAs = (viewer, b) => viewer.seen_[b.entity.id]
let admin, bob, carl, dave
const UP = new Vec3(0, 1, 0)
const LOBBY = 10.5; const GAME = 20.5; const SPEC = 30.5; const MAIN = 0.5

before(() => h.start())
after(async () => { for (const b of [admin, bob, carl, dave]) b?.quit(); await h.stop() })

test('plugin starts: config.yml, kits.yml with the Cow kit, kits registered at once', async () => {
  assert.match(yml('config.yml'), /^DefaultKit: Cow\nCommandsAfterWin: \[\]/)
  assert.match(yml('kits.yml'), /^Cow:\n {2}Name: Cow\n {2}DisplayItem: 1\n {2}Items:\n {2}- 280:1\/KNOCKBACK-1\n {2}Disguise: COW\n/)
  admin = await h.bot('Admin')
  admin.chat('/cb kit')
  assert.deepEqual((await selector(admin)).containerItems().map((i) => i.customName), ['Cow'])
})

test('a player joining the server gets players/<uuid>.yml', async () => {
  assert.equal((await h.until(() => stats(admin), 'player file')).split('\n').sort().join(' '), ' Deaths: 0 Kills: 0 KitsPurchased: [] Loses: 0 Wins: 0')
})

test('/cb shows the banner with the version', async () => {
  const version = fs.readFileSync(new URL('../../../pom.xml', import.meta.url), 'utf8').match(/<version>(.*)<\/version>/)[1]
  assert.equal(await h.say(admin, '/cb', /^Version: /), 'Version: ' + version)
  await h.say(admin, '/cb help', /^\/cb setmainlobby$/)
})

test('an op sets up arena A: main lobby, lobby, game and spectator spawns', async () => {
  await h.run('op Admin', /Opped Admin/)
  await tp(admin, 10)
  await h.say(admin, '/cb create A', /Created arena A/)
  await h.say(admin, '/cb join A', /Joined arena A/)
  await h.say(admin, '/cb leave', /You left arena A/) // no main lobby yet
  await tp(admin, 20)
  await h.say(admin, '/cb setgamespawn A', /Set Game Spawn for arena A/)
  await tp(admin, 30)
  await h.say(admin, '/cb setspecspawn A', /Set Spectator Spawn for arena A/)
  await tp(admin, 0)
  await h.say(admin, '/cb setmainlobby', /Set Main Lobby/)
  assert.match(yml('config.yml'), /MainLobbyWorld: world\nMainLobbyX: 0.5\nMainLobbyY: 4.0\nMainLobbyZ: 0.5/)
  assert.match(yml('arenas/A.yml'), /Name: A\nLobbyWorld: world\nLobbyX: 10.5\nLobbyY: 4.0\nLobbyZ: 0.5\nGameWorld: world\nGameX: 20.5\nGameY: 4.0\nGameZ: 0.5\nSpecWorld: world\nSpecX: 30.5/)
})

test('the old setup commands write an arena and its game spawn, and let the sender fly', async () => {
  let flags = 0
  admin._client.on('abilities', (p) => { flags = p.flags })
  await tp(admin, 40)
  admin.chat('/createcb B')
  await h.until(() => /LobbyX: 40.5/.test(yml('arenas/B.yml')), 'arena B')
  await tp(admin, 50)
  admin.chat('/setspawncb B')
  await h.until(() => /GameX: 50.5/.test(yml('arenas/B.yml')), 'game spawn of B')
  await h.say(admin, '/cb setspecspawn B', /Set Spectator Spawn for arena B/)
  admin.chat('/setspeccb')
  await h.until(() => flags & 4, 'may fly')
})

test('join: /cb join and /joincb', async () => {
  [bob, dave] = [await h.bot('Bob'), await h.bot('Dave')]
  await h.run('give Bob dirt 3')
  await h.run('give Dave iron_helmet 1')
  await h.until(() => dave.inventory.items().length, 'helmet')
  await dave.equip(dave.inventory.items()[0], 'head')
  await h.run('give Dave cobblestone 2')
  await h.until(() => items(bob) === 'dirtx3' && items(dave) === 'cobblestonex2', 'given items')
  for (const c of ['/cb join', '/cb join Nowhere', '/joincb']) await h.say(bob, c, /^CowBattle> Arena not found!$/)
  const heard = admin.chat_.length
  await h.say(bob, '/cb join A', /Joined arena A/)
  await h.chat(admin, /^Bob has joined to COWBATTLE! JOIN$/, heard)
  await h.until(() => at(bob, LOBBY), 'Bob in the lobby of A')
  assert.equal(items(bob), '')
  assert.deepEqual((await selector(bob)).containerItems().map((i) => i.customName), ['Cow'])
  assert.equal(sidebar(bob), 'Waiting for players||Players||1 In Queue')
  await h.say(dave, '/joincb A', /^Joined$/)
  await h.chat(bob, /^CowBattle> Dave has joined\.$/)
  await h.until(() => at(dave, LOBBY) && !dave.inventory.slots[5], 'Dave in the lobby, helmet off')
  assert.equal(items(dave), '')
})

test('the lobby countdown starts with two players and falls back to waiting when one leaves', async () => {
  await h.until(() => /^Starting in 5\d seconds/.test(sidebar(bob)), 'countdown on the sidebar')
  dave.chat('/cb leave')
  await h.until(() => sidebar(bob).startsWith('Waiting for players'), 'waiting again')
  await h.sleep(1500)
  assert.ok(sidebar(bob).startsWith('Waiting for players'))
})

test('/cb leave: back at the main lobby with inventory and armor, others told', async () => {
  await h.chat(dave, /You left arena A/)
  await h.chat(bob, /^CowBattle> Dave has left\.$/)
  await h.until(() => at(dave, MAIN) && items(dave) === 'cobblestonex2' && dave.inventory.slots[5]?.name === 'iron_helmet', 'Dave restored')
  await h.say(dave, '/cb leave', /^CowBattle> You are not in any game$/)
})

test('a join sign written by an op turns coloured, joins its arena and shows the queue', async () => {
  const texts = []
  admin._client.on('update_sign', (p) => texts.push([p.text1, p.text2].join()))
  await tp(admin, 5)
  await h.run('give Admin sign 2')
  const place = async (x, text) => {
    await admin.equip(await h.until(() => admin.inventory.items().find((i) => i.name === 'sign'), 'sign'), 'hand')
    const ground = admin.blockAt(admin.entity.position.offset(x, -1, 2))
    await admin.placeBlock(ground, UP).catch(() => {})
    const block = await h.until(() => admin.blockAt(ground.position.offset(0, 1, 0))?.name === 'standing_sign' && admin.blockAt(ground.position.offset(0, 1, 0)), 'sign placed')
    admin.updateSign(block, text)
    return block
  }
  const stale = await place(1, '[CowBattle]\njoin\nNowhere\n') // an arena that does not exist
  const block = await place(0, '[CowBattle]\njoin\nA\n')
  await h.until(() => texts.filter((t) => /aqua.*\[CowBattle\].*yellow.*Join/.test(t)).length === 2, 'coloured signs')
  carl = await h.bot('Carl')
  await h.run('give Carl sand 2')
  await tp(carl, 5)
  await carl.activateBlock(carl.blockAt(stale.position))
  await h.chat(carl, /^CowBattle> Arena not found!$/)
  await carl.activateBlock(carl.blockAt(block.position))
  await h.chat(bob, /^CowBattle> Carl has joined\.$/)
  await h.until(() => at(carl, LOBBY), 'Carl in the lobby')
  await selector(carl)
  await h.until(() => admin.blockAt(block.position).signText.split('\n')[3] === '2 In Queue', 'queue on the sign')
})

test('the countdown counts down in chat from 50 to 0 and starts the game', async () => {
  for (const n of [50, 40, 30, 20, 10, 0]) await h.chat(carl, new RegExp(`^Game starting in ${n} seconds!$`), 0, 62000)
})

test('game start: Cow kit when none is chosen, shown as a cow, at the game spawn, then the player sidebar', async () => {
  await h.until(() => at(bob, GAME) && at(carl, GAME), 'at the game spawn')
  await h.until(() => items(bob) === 'stickx1', 'kit items')
  assert.equal(bob.inventory.items()[0].enchants[0].name, 'knockback')
  await h.until(() => seenAs(carl, bob) === 'Cow' && seenAs(bob, carl) === 'Cow', 'cows')
  await h.until(() => /^PreGame 0:0\d/.test(sidebar(bob)), 'pregame')
  await h.until(() => /^CowBattle\|(.*\|)?Bob\|/.test(sidebar(bob) + '|') && sidebar(bob).includes('|Carl'), 'player sidebar', 12000)
})

test('/cb find tells in which game a player is', async () => {
  await h.say(admin, '/cb find Bob', /^CowBattle> Player Bob is in game A$/)
  await h.say(admin, '/cb find Dave', /^CowBattle> Player Dave is not in any game$/)
  await h.say(admin, '/cb find Nobody', /^CowBattle> Player not found!$/)
})

test('in a game: other commands refused, no block breaking or placing, a started arena refuses joins', async () => {
  await h.say(bob, '/cb find Carl', /^CowBattle> You can only execute \/cb whilst in game!$/)
  const ground = bob.blockAt(bob.entity.position.offset(1, -1, 0))
  await Promise.race([bob.dig(ground, true).catch(() => {}), h.sleep(3000)])
  await h.sleep(500)
  assert.equal(bob.blockAt(ground.position).name, 'grass')
  await h.run('give Bob dirt 1')
  await h.until(() => bob.inventory.items().find((i) => i.name === 'dirt'), 'dirt')
  await bob.equip(bob.inventory.items().find((i) => i.name === 'dirt'), 'hand')
  await bob.placeBlock(ground, UP).catch(() => {})
  await h.sleep(500)
  assert.equal(bob.blockAt(ground.position.offset(0, 1, 0)).name, 'air')
  await h.say(dave, '/cb join A', /^CowBattle> Arena is already started!$/)
})

test('quitting leaves the last one alive the winner, and the arena can be joined again', async () => {
  carl.quit()
  await h.until(() => at(bob, MAIN), 'Bob at the main lobby')
  bob.quit()
  await h.sleep(1000)
  const n = dave.chat_.length
  await h.say(dave, '/cb join A', /Joined arena A/)
  assert.ok(!dave.chat_.slice(n).some((l) => /already started/.test(l)))
  await h.say(dave, '/cb leave', /You left arena A/)
})

test('after a restart arena A is loaded and joinable; a chosen kit is given, by click or /cb kit', async () => {
  await h.say(dave, '/cb join A', /Joined arena A/)
  for (const b of [admin, dave]) b.quit()
  await h.stop()
  assert.match(stats(dave), /Wins: 0\n/) // quitting alone from the lobby wins nothing
  fs.appendFileSync(h.data('kits.yml'), `Tank:
  Name: Tank
  DisplayItem: 276
  Items: ['276', '364:5', '258/DIG_SPEED-2', '261:1/ARROW_DAMAGE-3']
  Disguise: PIG
  MaxHealth: 30
Weak:
  Name: Weak
  DisplayItem: 288
  Items: ['288']
  Disguise: CHICKEN
  MaxHealth: 2
`)
  fs.writeFileSync(h.data('config.yml'), yml('config.yml').replace('CommandsAfterWin: []', "CommandsAfterWin: ['say <winner> won CowBattle']"))
  await h.start()
  ;[bob, carl, dave] = [await h.bot('Bob'), await h.bot('Carl'), await h.bot('Dave')]
  await h.until(() => items(carl) === 'sandx2', 'Carl kept his things over quitting a game')
  for (const [b, item, helmet] of [[bob, 'sand', 'chainmail_helmet'], [carl, 'cobblestone', 'leather_helmet'], [dave, 'dirt', 'iron_helmet']]) {
    await h.run(`clear ${b.username}`)
    await h.run(`give ${b.username} ${helmet} 1`)
    await b.equip(await h.until(() => b.inventory.items()[0], 'helmet'), 'head')
    await h.run(`give ${b.username} ${item} 7`)
    await h.until(() => items(b) === item + 'x7' && b.inventory.slots[5]?.name === helmet, 'own things')
  }
  await h.say(carl, '/cb join A', /Joined arena A/)
  await h.until(() => at(carl, LOBBY), 'Carl in the lobby')
  const w = await selector(carl)
  await carl.clickWindow(w.containerItems().find((i) => i.customName === 'Tank').slot, 0, 0)
  await h.chat(carl, /^Selected kit Tank$/)
  await h.say(dave, '/cb join A', /Joined arena A/)
  await selector(dave)
  dave.closeWindow(dave.currentWindow)
  dave.chat('/cb kit')
  const d = await selector(dave)
  await dave.clickWindow(d.containerItems().find((i) => i.customName === 'Weak').slot, 0, 0)
  await h.chat(dave, /^Selected kit Weak$/)
  await h.say(bob, '/cb join A', /Joined arena A/)
})

test('no damage in the lobby', async () => {
  await h.until(() => seenAs(carl, bob) === 'player', 'Bob near Carl')
  carl.attack(carl.entities[bob.entity.id])
  await h.run('kill Bob')
  await h.sleep(1000)
  assert.equal(bob.health, 20)
  assert.ok(at(bob, LOBBY) && !bob.chat_.includes('You are now spectating.'))
})

test('game start: kit items in every format, max health, each seen as his kit\'s animal; no damage in pregame', async () => {
  await h.until(() => at(carl, GAME), 'game spawn', 65000)
  await h.until(() => items(carl) === 'bowx1,cooked_beefx5,diamond_swordx1,iron_axex1', 'Tank items')
  const ench = (name) => carl.inventory.items().find((i) => i.name === name).enchants.map((e) => `${e.name}-${e.lvl}`).join()
  assert.deepEqual([ench('iron_axe'), ench('bow'), ench('diamond_sword')], ['efficiency-2', 'power-3', ''])
  await h.until(() => carl.entity.attributes['generic.maxHealth']?.value === 30 && dave.entity.attributes['generic.maxHealth']?.value === 2, 'max health')
  await h.until(() => seenAs(carl, bob) === 'Cow' && seenAs(carl, dave) === 'Chicken' && seenAs(bob, carl) === 'Pig', 'disguises')
  await carl.equip(carl.inventory.items().find((i) => i.name === 'diamond_sword'), 'hand')
  assert.match(sidebar(carl), /^PreGame/)
  carl.attack(carl.entities[bob.entity.id])
  await h.sleep(1000)
  assert.equal(bob.health, 20)
})

test('the leap ability: right-click in the air with the iron axe', async () => {
  await h.until(() => sidebar(carl).startsWith('CowBattle'), 'game', 12000)
  await carl.equip(carl.inventory.items().find((i) => i.name === 'iron_axe'), 'hand')
  let up = 0
  carl._client.on('entity_velocity', (p) => { if (p.entityId === carl.entity.id) up = p.velocity.y })
  carl.activateItem()
  await h.until(() => up > 4000, 'thrown upward')
})

test('blood: a hurt player drops ink sacs that cannot be picked up and vanish', async () => {
  await carl.equip(carl.inventory.items().find((i) => i.name === 'diamond_sword'), 'hand')
  const inks = new Set() // dropped items of id 351 (ink sac), the close ones merged by the server
  carl._client.on('entity_metadata', (p) => { if (p.metadata.some((m) => m.key === 10 && m.value.blockId === 351)) inks.add(p.entityId) })
  carl._client.on('entity_destroy', (p) => p.entityIds.forEach((id) => inks.delete(id)))
  carl.attack(carl.entities[bob.entity.id])
  await h.until(() => inks.size && bob.health < 20, 'ink sacs')
  await h.sleep(1500)
  assert.ok(inks.size)
  assert.equal(items(bob), 'stickx1')
  await h.until(() => !inks.size, 'ink sacs gone', 3000)
})

test('a lethal hit makes a flying invisible spectator, broadcasts the kill and counts it', async () => {
  let flags = 0
  bob._client.on('abilities', (p) => { flags = p.flags })
  const n = carl.chat_.length
  while (!bob.chat_.includes('You are now spectating.')) {
    carl.attack(carl.entities[bob.entity.id])
    await h.sleep(700)
  }
  await h.chat(carl, /^CowDeath> Bob killed by Carl with Diamond Sword$/, n)
  await h.until(() => at(bob, SPEC) && (flags & 6) === 6 && bob.entity.effects[14] && bob.health === 20, 'spectating')
  await h.run('kill Bob')
  await h.sleep(500)
  assert.match(stats(bob), /Deaths: 1\n[^]*Loses: 1/)
  assert.match(stats(carl), /Kills: 1/)
  await h.say(bob, '/cb leave', /You left arena A/)
  await h.until(() => at(bob, MAIN) && items(bob) === 'sandx7' && bob.inventory.slots[5]?.name === 'chainmail_helmet' && !sidebar(bob) && !(flags & 6) && !bob.entity.effects[14], 'Bob restored')
  await h.say(bob, '/cb find Bob', /^CowBattle> Player Bob is not in any game$/)
})

test('game end: the winner gets the title, the win and the commands; all back at the main lobby as themselves, with their things', async () => {
  const titles = []
  dave.on('title', (t) => titles.push(t))
  let died = false
  dave.on('death', () => { died = true })
  carl.attack(carl.entities[dave.entity.id])
  await h.chat(carl, /^CowDeath> Dave killed by Carl with Diamond Sword$/)
  await h.until(() => [bob, carl, dave].every((b) => at(b, MAIN)), 'main lobby')
  await h.until(() => /Carl.*won the game!/.test(titles.join()), 'title')
  await h.until(() => seenAs(dave, carl) === 'player' && seenAs(carl, dave) === 'player', 'undisguised')
  await h.until(() => items(carl) === 'cobblestonex7' && items(dave) === 'dirtx7', 'inventory back')
  assert.deepEqual([carl, dave].map((b) => [b.inventory.slots[5]?.name, sidebar(b)]), [['leather_helmet', ''], ['iron_helmet', '']])
  assert.ok(!died)
  assert.equal(bob.chat_.filter((l) => l === '[Server] Carl won CowBattle').length, 1)
  assert.match(stats(carl), /Wins: 1\n/)
  await h.say(dave, '/cb join A', /Joined arena A/)
})
